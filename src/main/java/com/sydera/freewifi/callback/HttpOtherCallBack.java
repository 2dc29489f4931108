/*
 * Loads a paged app list into a pull-to-refresh list view, reading each page from the SQLite cache
 * when it can and over HTTP otherwise. The constructor registers itself as the view's scroll
 * callback and starts loading at once. onLoadMore first shows up to ten buffered items, then
 * downData asks for the next page, and isLoad keeps a second request from starting until the first
 * ends. Each page is checked against installed and downloading apps by chuLiList, then shown or
 * buffered in saveListItems. onRefresh, at most once per five minutes, refetches page 1 and hands
 * it to the handler only if it holds an app not already shown.
 */
package com.sydera.freewifi.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrafen.DownState;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.VqsBaseAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.AppUtils;
import com.sydera.freewifi.utils.DateFormatUtil;
import com.sydera.freewifi.utils.HandlerUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.CustomListViewFooter;
import com.sydera.freewifi.view.NoSelectInfo;
import com.sydera.freewifi.view.NoWifiView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 加载数据callBack处理
 * 
 */
public class HttpOtherCallBack extends HttpFailCallBack implements VqsOnScrollCallBack{

	/**
	 * Next page to request: getData advances it as each page is queued, a successful refresh sets
	 * it to 2, and onFailure copies it to pagerIdOrAppId.
	 */
	private int pagerID = 1;				//分页id
	/**
	 * Milliseconds of the last refresh that went to the network; it starts at 0, so the first pull
	 * always fetches.
	 */
	private long reFreshTime;				//刷新时间
	/**
	 * Keeps onLoadMore from running again while it is still running.
	 */
	private boolean isLoadFinish = true;	//是否可加载更多
	/**
	 * False while a page request is open; every end of a request sets it back to true.
	 */
	private boolean isLoad = true;	//是否可以下载数据
	private boolean isRefresh = true;

	/**
	 * Pages fetched while the user was not at the last row. onLoadMore releases them ten at a
	 * time, and downData stops fetching while more than 30 wait.
	 */
	private LinkedList<VqsAppInfo> saveListItems = new LinkedList<VqsAppInfo>();	//多余数据存储
	private Context context;
	private NoSelectInfo noSelectLayout;
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates this
	 * object. Code 0 appends a page, 1 swaps in a refreshed page 1, 2 reports a failed refresh,
	 * and 3 reports that nothing is new.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:	//列表滚动到列表最低端显示
					mAdapter.setList((List<VqsAppInfo>)msg.obj);
					break;
				case 1:	//刷新成功
					// Page 1 replaces the shown list and the waiting pages, so the next load-more
					// asks for page 2.
					saveListItems.clear();
					pagerID = 2;
					// setList appends, as the load-more paths show, so the old rows must be
					// cleared first.
					mAdapter.getList().clear();
					mAdapter.setList((List<VqsAppInfo>)msg.obj);
					setUpdateView(R.string.vqs_refreash_ok);
					break;
				case 2://刷新失败
					setUpdateView(R.string.vqs_refreash_failure);
					break;
				case 3://已经是最新版
					setUpdateView(R.string.vqs_refreash_ok);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * get方法初始化
	 * @param context 页面上下文
	 * @param load_url get加载链接
	 * @param mListItem 需要刷新的列表
	 * @param adapter 需要刷新的adapter
	 * @param pullRefreshListView 需要刷新的自定义listview
	 * @param noWifiLoadingLayout 网络失败显示视图
	 * @param type 缓存需要
	 * @param mParamStr 加载需要用到的参数
	 */
	public HttpOtherCallBack(Context context,String load_url, LinkedList<VqsAppInfo> mListItem, VqsBaseAdapter<VqsAppInfo> adapter, CustomListView pullRefreshListView, NoWifiView noWifiLoadingLayout,
			NoSelectInfo noSelectLayout,int type,String... mParamStr) {
		this.context = context;
		url = load_url;
		mAdapter = adapter;
		mPullRefreshListView = pullRefreshListView;
		loadingLayout = noWifiLoadingLayout;
		this.type = type;
		this.params = mParamStr;
		this.noSelectLayout = noSelectLayout;
		this.mPullRefreshListView.setVqsOnScrollCallBack(HttpOtherCallBack.this);
		// Page 1 is asked for as soon as the object exists.
		onLoadMore();
	}
	
	public int getPageId(){
		return pagerID;
	}

	/**
	 * 界面上拉时，从存储list中回去数据显示
	 */
	public ArrayList<VqsAppInfo> getLinkList(){
		ArrayList<VqsAppInfo> list = new ArrayList<VqsAppInfo>();
		int saveSize = saveListItems.size();
		// Takes ten items when at least ten wait, otherwise takes all: 23 waiting gives 10, and 7
		// waiting gives 7.
		int max = saveSize/10 > 0?10:saveSize;
		for (int i = 0; i < max && saveSize >= 0; i++) {
			try {
				// removeFirst hands the items out in the order they were buffered.
				list.add(saveListItems.removeFirst());
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
			}
		}
		
		return list;
	}
	
	@Override
	public void onSuccess(String result) {
		try {
			
			JSONObject json = JSON.parseObject(result);
			
			// A non-zero error on page 1 hides the list and shows the empty view. On later pages
			// it only stops the animation. pagerID is not advanced, so the next load asks for the
			// same page again.
			if(json.getIntValue("error") != 0){
				// Finishes the footer so the list stops showing a loading row.
				CustomListViewFooter view = mPullRefreshListView.getFooterLayout();
				if(view != null){
					view.finishView();
				}
				if(noSelectLayout != null){
					if (pagerID == 1) {
						noSelectLayout.stopAnimAndShowNoInfo();
						ViewUtils.setVisibility(View.GONE, mPullRefreshListView);
						ViewUtils.setVisibility(View.VISIBLE, noSelectLayout);
					} else {
						noSelectLayout.stopAnimation();
					}
					ViewUtils.setVisibility(View.GONE, loadingLayout);
				}
				// Lets the next downData send its request again.
				isLoad = true;
			}else{
				// A missing "data" key makes toString throw, which the outer catch turns into
				// isLoad = true.
				final List<VqsAppInfo> list = JSONArray.parseArray(json.get("data").toString(),VqsAppInfo.class);
				if(list != null && list.size() > 0){
					
						try {
							// Stores the page under this type, so loadData can later serve it from
							// SQLite with no request.
							ListCacheUtil.setInfoToSqlite(list, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getData(list);
				}else{
					// An empty page reopens loading but leaves pagerID as it is.
					isLoad = true;
				}
				
			}
		} catch (Exception e) {
			//解析失败
			isLoad = true;
			LogUtils.showErrorMessage(e);
		}
		
	}
	
	/**
	 * Page 1 replaces the adapter contents on the calling thread. Later pages are processed on the
	 * main thread, which alone touches the buffer, and then either appended or buffered.
	 */
	private void getData(final List<VqsAppInfo> list){
		// Read once here, so the later page uses the same value the caller saw.
		final boolean isNull = FreeWifiApplication.installedAppList == null;
		if(pagerID == 1){
			chuLiList(list, isNull);
			mAdapter.setList(list);
			noSelectLayout.stopAnimation();
			loadingLayout.setVisibility(View.GONE);
			loadingLayout.stopAnimation(mPullRefreshListView);
			// Fewer than ten items on page 1 with nothing buffered means there is nothing more to
			// load: 7 items finish the footer, and 10 leave it open.
			if(list.size() < 10 && saveListItems.size() == 0){
				CustomListViewFooter view = mPullRefreshListView.getFooterLayout();
				if(view != null){
					view.finishView();
				}
			}
			isLoad = true;
		}else{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					chuLiList(list, isNull);
					// Appends at once only when the user already sees the last row.
					boolean maxPosition = mPullRefreshListView.isLastPosition();
					if(maxPosition && saveListItems.size() == 0){
						// The list goes through message 0, so the adapter changes in a later
						// handler pass.
						HandlerUtils.send(handler, 0, list);
					}else{
						
						saveListItems.addAll(list);
					}
					isLoad = true;
				}
			});
		}
		
		// Runs as soon as the page is queued, before it is handled.
		pagerID ++;
	}
	
	/**
	 * 网络数据处理
	 * @param list 网路获取到的list
	 * @param isNull 是否为空
	 */
	private void chuLiList(List<VqsAppInfo> list,boolean isNull){
		// list.set swaps elements in place, so the size read here stays valid.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			try {
				VqsAppInfo info = list.get(i);
				// Only items of type 0 are matched against installed and downloading apps.
				if(info.getItemType() == 0){
					
					// With no cached install list, the package manager is asked for each item;
					// otherwise the item's package is looked up in the cached list.
					boolean isInstall = isNull ? AppUtils.isAppInstall(context.getPackageManager(), info.getPackName()):FreeWifiApplication.installedAppList.contains(info.getPackName());
					if(isInstall){
						info.setDownLoadState(DownState.OPEN.value());
					}else{
						// An app with a download in progress is replaced by its entry in
						// globalDownApp, keyed by app ID, so its download state shows.
						VqsAppInfo vqs = FreeWifiApplication.globalDownApp.get(info.getAppID());
						if(vqs != null){
							// indexOf finds the item again by equality, so the first equal element
							// is the one replaced.
							int index = list.indexOf(info);
							if(index != -1){
								try {
									list.set(index, vqs);										
								} catch (Exception e) {
									LogUtils.showErrorMessage(e);
								}
							}
						}
					}
				}
				
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String errorID) {
		isLoad = true;
		loadingLayout.stopAnimation(mPullRefreshListView);
		// Stores the failed page number in the inherited field before the parent's failure
		// handling runs.
		pagerIdOrAppId = pagerID;
		super.onFailure(errorID);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Drops a pull that comes in while another is still being handled.
		if(isRefresh){
			isRefresh = false;
			// Shows the time of the previous network refresh.
			mPullRefreshListView.setRefreshTime(DateFormatUtil.getTimeFormatText(reFreshTime));
			// 300000 ms is five minutes: after a refresh at time t, a pull at t + 120000 only
			// shows the success text.
			if(System.currentTimeMillis() > reFreshTime + 300000L){
				reFreshTime = System.currentTimeMillis();
				update();
			}else{
				setUpdateView(R.string.vqs_refreash_ok);
			}
			isRefresh = true;
		}
	}

	/**
	 * 上拉时
	 */
	@Override
	public void onLoadMore() {
		if(isLoadFinish){
			isLoadFinish = false;
			try {
				if(saveListItems.size() > 0){
					ArrayList<VqsAppInfo> tmpSaveList = getLinkList();
						
					if(tmpSaveList.size() > 0){
						mAdapter.setList(tmpSaveList);
					}
				}
				
				// Runs even after buffered items were shown, to top the buffer up.
				downData();
				} catch (Exception e) {
					LogUtils.showErrorMessage(e);
				}finally{
					isLoadFinish = true;
				}
				
		}
	}
	
	@Override
	public void downData() {
		if(isLoad){
			try {
				// Cleared until onSuccess, onFailure, a parse error or a later page sets it back.
				isLoad = false;
				// With 31 items waiting no request is sent; with 30 or fewer one is.
				if(saveListItems.size() > 30){
					isLoad = true;
					return;
				}
				loadData();
			} catch (Exception e) {
				isLoad = true;
				LogUtils.showErrorMessage(e);
			} 
		}
	}

	private void loadData() throws Exception{
		LogUtils.e("url", pagerID+"");
		List<VqsAppInfo> selectList = null;
		try {
			// A cache error leaves selectList null, which falls back to HTTP.
			selectList = ListCacheUtil.getInfoFromSqlite(type,pagerID,VqsAppInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(selectList != null && selectList.size() > 0){
			getData(selectList);
		}else{
			HttpUtils.get(url,pagerID+"", this, params);
		}
		
	}
	
	/**
	 * 下拉刷新时，先比较请求回来的数据是否缓存中的数据相符合
	 */
	private void update(){
		
		// Uses its own callback, so this object's onSuccess and pagerID are not touched until the
		// handler receives message 1.
		HttpUtils.get(url, "1", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					
					JSONObject json = JSON.parseObject(result);
					final List<VqsAppInfo> list = JSONArray.parseArray(json.get("data").toString(), VqsAppInfo.class);
					// The comparison runs on the load thread pool, and results go back through the
					// handler.
					FreeWifiApplication.getLoadThreadPool().execute(new Runnable() {
						
						@Override
						public void run() {
							if(list != null && list.size() > 0){
								boolean isHaveUpdate = false;
								int size =  list.size();
								for (int i = 0; i < size; i++) {
									VqsAppInfo info = list.get(i);
									boolean flag = true;
									// Compares only the first min(shown, fetched) rows: with 50
									// shown and 20 fetched, rows 0 to 19 are checked.
									int len = mAdapter.getCount() > list.size() ? list.size() : mAdapter.getCount();
									for (int j = 0; j < len; j++) {
										try {
											VqsAppInfo vqs = mAdapter.getItem(j);
											if(vqs != null && info != null && vqs.getAppID() == info.getAppID()){
												flag = false;
											}
										} catch (Exception e) {
											LogUtils.showErrorMessage(e);
										}
										
									}
									
									// An app ID missing from those rows marks the page as new and
									// runs chuLiList over the whole fetched list.
									if(flag){
										boolean isNull = FreeWifiApplication.installedAppList == null;
										chuLiList(list, isNull);
										if(!isHaveUpdate){
											isHaveUpdate = true;
										}
									}
								}
								if(isHaveUpdate){
									// The handler shows page 1 on the main thread. The cached
									// table for this type is rebuilt from the new data.
									HandlerUtils.send(handler, 1, list);
									try {
										// The old rows for this type are deleted first, so the new
										// page does not sit next to stale entries.
										ListCacheUtil.deleteJsonTypeTable(type);
										ListCacheUtil.setInfoToSqlite(list, type);
									} catch (Exception e) {
										e.printStackTrace();
									}	
								}																
								else{//已经是最新版                   
									HandlerUtils.sendEmpty(handler, 3);
								}
							}else{//已经是最新版                   
								HandlerUtils.sendEmpty(handler, 3);
							}
						}
					});
					
				} catch (Exception e) {
					// A parse failure of the refresh reply is reported as a failed refresh.
					HandlerUtils.sendEmpty(handler, 2);
				}
			}
			
			@Override
			public void onFailure(String errorID) {
				HandlerUtils.sendEmpty(handler, 2);
			}
		}, params);
	}
}
