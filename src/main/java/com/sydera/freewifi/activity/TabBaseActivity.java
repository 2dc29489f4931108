/*
 * Base for screens that show one fragment: onCreate sets the shared tab layout and, on a first
 * creation only, adds the fragment from getFragment into its frame.
 */
package com.sydera.freewifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sydera.freewifi.R;

public abstract class TabBaseActivity extends BannerBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContextView(R.layout.tab_base_activity_layout);
		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			addFragment();
		}
	}
	
	/**
	 * The container id comes from the layout set in onCreate, so this must run after
	 * setBaseContextView.
	 */
	protected void addFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.tab_base_activity_framelayout, getFragment());
		fragmentTransaction.commit();
	}
	
	protected abstract Fragment getFragment();
}
