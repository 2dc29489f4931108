package com.sydera.freewifi.callback;

/**
 * 界面滚动与android listview滚动触发
 */
public interface VqsOnScrollCallBack {
	
	/**
	 * 刷新使用
	 */
	public void onRefresh();
	
	/**
	 * 上拉时，加载数据
	 */
	public void onLoadMore();
	
	/**
	 * 页面创建是使用
	 */
	public void downData();

}
