/*
 * Pages search results from a POST endpoint into a pull-to-refresh list, keeping extra pages in a
 * buffer until the user reaches the last row. The constructor only registers the scroll callback,
 * so nothing loads until downData or onLoadMore is called. onSuccess shows page 1 directly and
 * stores it under the type, and queues each later page on the handler thread. It then advances
 * pagerID, except after a server error. A short page 1 or a server error leaves isLoad false and
 * stops paging. Pull-to-refresh reposts page 1 with its own callback and, on success, replaces the
 * list and resumes from page 2.
 */
package com.sydera.freewifi.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
public class HttpSearchCallBack extends HttpFailCallBack implements VqsOnScrollCallBack{

	/**
	 * Advanced at the end of onSuccess, and set to the refreshed page plus one by
	 * loadData(String).
	 */
	private int pagerID = 1;				//分页id
	private long reFreshTime;				//刷新时间
	private boolean isLoadFinish = true;	//是否可加载更多
	/**
	 * Stays false after a server error or a short page 1, which stops further paging until a
	 * refresh or failure sets it true.
	 */
	private boolean isLoad = true;	//是否可以下载数据
	private boolean isRefresh = true;

	/**
	 * Pages waiting to be shown; onLoadMore releases them ten at a time.
	 */
	private LinkedList<VqsAppInfo> saveListItems = new LinkedList<VqsAppInfo>();	//多余数据存储
	private Context context;
	private NoSelectInfo noSelectLayout;
	/**
	 * Only code 0 is handled: it appends a page on the looper thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:	//列表滚动到列表最低端显示
					mAdapter.setList((List<VqsAppInfo>)msg.obj);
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
	public HttpSearchCallBack(Context context,String load_url, LinkedList<VqsAppInfo> mListItem, VqsBaseAdapter<VqsAppInfo> adapter, CustomListView pullRefreshListView, NoWifiView noWifiLoadingLayout,
			NoSelectInfo noSelectLayout,int type,String... mParamStr) {
		this.context = context;
		url = load_url;
		mAdapter = adapter;
		mPullRefreshListView = pullRefreshListView;
		loadingLayout = noWifiLoadingLayout;
		this.type = type;
		this.params = mParamStr;
		this.noSelectLayout = noSelectLayout;
		// Unlike a loader that fetches on creation, this one waits for the first downData or
		// onLoadMore.
		this.mPullRefreshListView.setVqsOnScrollCallBack(HttpSearchCallBack.this);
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
		// 23 waiting gives 10, and 7 waiting gives 7.
		int max = saveSize/10 > 0?10:saveSize;
		for (int i = 0; i < max && saveSize >= 0; i++) {
			try {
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
			
			// After a server error isLoad stays false, so downData does nothing until onFailure or a pull
			// sets it back.
			if(json.getIntValue("error") != 0){
				CustomListViewFooter view = mPullRefreshListView.getFooterLayout();
				if(view != null){
					view.finishView();
				}
				if(noSelectLayout != null){
					if (pagerID == 1) {
						noSelectLayout.stopAnimAndShowNoInfo();
					} else {
						noSelectLayout.stopAnimation();
					}
					loadingLayout.setVisibility(View.GONE);
				}
				// Leaves paging closed after the server reports an error.
				isLoad = false;
				// Returning here skips the pagerID++ below, so the same page is asked for next
				// time.
				return;
			}else{
				final List<VqsAppInfo> list = JSONArray.parseArray(json.get("data").toString(),VqsAppInfo.class);
				final boolean isNull = FreeWifiApplication.installedAppList == null;
				if(pagerID == 1){
					// A failure in storing, matching or showing page 1 falls to the catch, which
					// reopens loading.
					ListCacheUtil.setInfoToSqlite(list, type);
					chuLiList(list, isNull);
					mAdapter.setList(list);
					noSelectLayout.stopAnimation();
					loadingLayout.setVisibility(View.GONE);
					loadingLayout.stopAnimation(mPullRefreshListView);
					// Fewer than ten results on page 1 closes paging: 6 results finish the footer
					// and leave isLoad false.
					if(list.size() < 10 && saveListItems.size() == 0){
						CustomListViewFooter view = mPullRefreshListView.getFooterLayout();
						if(view != null){
							view.finishView();
						}
						isLoad = false;
					} else {
						isLoad = true;
					}
				}else{
					// Later pages are appended directly only when the list is at its last row and
					// the buffer is empty. Otherwise they are buffered. Only the main thread touches
					// the buffer.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							chuLiList(list, isNull);
							boolean maxPosition = mPullRefreshListView.isLastPosition();
							if(maxPosition && saveListItems.size() == 0){
								HandlerUtils.send(handler, 0, list);
							}else{
								
								saveListItems.addAll(list);
							}
							isLoad = true;
						}
					});
				}
				
			}
		} catch (Exception e) {
			//解析失败
			isLoad = true;
			LogUtils.showErrorMessage(e);
		}pagerID ++;
		
	}
	
	private void chuLiList(List<VqsAppInfo> list,boolean isNull){
		int len = list.size();
		for (int i = 0; i < len; i++) {
			VqsAppInfo info = list.get(i);
				
					// Every item is checked through the package manager, whatever its type.
					boolean isInstall = AppUtils.isAppInstall(context.getPackageManager(), info.getPackName());
					if(isInstall){
						info.setDownLoadState(DownState.OPEN.value());
					}else{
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
	}

	@Override
	public void onFailure(String errorID) {
		isLoad = true;
		// Also stops the search animation, which the server-error path does only when
		// noSelectLayout is set.
		noSelectLayout.stopAnimation();
		loadingLayout.stopAnimation(mPullRefreshListView);
		pagerIdOrAppId = pagerID;
		super.onFailure(errorID);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		if(isRefresh){
			isRefresh = false;
			mPullRefreshListView.setRefreshTime(DateFormatUtil.getTimeFormatText(reFreshTime));
			// 300000 ms is five minutes between network refreshes.
			if(System.currentTimeMillis() > reFreshTime + 300000L){
				reFreshTime = System.currentTimeMillis();
				// The refresh posts page "1" on its own callback, so this object's onSuccess does
				// not run for it.
				loadData("1");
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
			Log.e("pageparams", saveListItems.size()+"size");
			try {
				if(saveListItems.size() > 0){
					ArrayList<VqsAppInfo> tmpSaveList = getLinkList();
					if(tmpSaveList.size() > 0){
						mAdapter.setList(tmpSaveList);
					}
				}
				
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
				isLoad = false;
				// More than 30 buffered items pause fetching; with 30 or fewer, a request goes
				// out.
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
		Log.e("pageparams", pagerID+"pagerID");
		
			// The page number goes as a "page" pair, sent with the caller's params.
			HttpUtils.post(url, this, new String[]{"page", pagerID+""}, params);
			
		
	}
	
	/**
	 * 下拉刷新: 重新请求该页, 列表换成这一页, 之后上拉从下一页继续
	 */
	private void loadData(final String page){
		HttpUtils.post(url, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					// Any parse or display failure is passed to this callback's own onFailure,
					// which shows the refresh-failed text.
					List<VqsAppInfo> list = JSONArray.parseArray(JSON.parseObject(result).get("data").toString(), VqsAppInfo.class);
					chuLiList(list, FreeWifiApplication.installedAppList == null);
					saveListItems.clear();
					mAdapter.getList().clear();
					mAdapter.setList(list);
					// Refreshing page "1" sets pagerID to 2, so the next load-more asks for page
					// 2.
					pagerID = Integer.parseInt(page) + 1;
					// Reopens paging even if a short page or a server error had closed it.
					isLoad = true;
					setUpdateView(R.string.vqs_refreash_ok);
				} catch (Exception e) {
					onFailure(result);
				}
			}

			@Override
			public void onFailure(String errorID) {
				setUpdateView(R.string.vqs_refreash_failure);
			}
		}, new String[]{"page", page}, params);
	}
}
