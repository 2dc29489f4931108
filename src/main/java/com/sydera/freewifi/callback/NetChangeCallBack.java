/*
 * Lets listeners react to network changes and to reconnection after no network.
 */
package com.sydera.freewifi.callback;

public interface NetChangeCallBack {

	/**
	 * 网络有变化时使用
	 */
	public void refresh();
	
	/**
	 * 当无网变为有网时使用
	 */
	public void refreshNoNet();
}
