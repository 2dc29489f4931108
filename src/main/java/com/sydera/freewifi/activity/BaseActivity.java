/*
 * Empty FragmentActivity subclass; activities that extend it get the support-library fragment
 * manager.
 */
package com.sydera.freewifi.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
