/*
 * Shows the comments posted for the Wi-Fi network passed in the intent, and lets the user add a
 * comment or reply to one. onCreate builds a header with the connection state and a disconnect
 * button, wires up the input views and loads the first page. getCommendData then loads one page
 * per scroll, with canLoadData and page keeping requests in order. The send button's tag picks the
 * mode: "xxoo" posts a new comment and any other tag posts a reply. When no nickname is stored
 * yet, a dialog first uploads one. After a send succeeds, the new entry is added to commentList
 * locally instead of reloading.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.ShowCommendAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.callback.VqsOnScrollCallBack;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.CommendObject;
import com.sydera.freewifi.utils.DeviceUtils;
import com.sydera.freewifi.utils.DialogUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.StatisticsUtils;
import com.sydera.freewifi.utils.StringUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.CustomListViewFooter;
import com.sydera.freewifi.view.CustomListViewHeader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class FreeWifiCommentActivity extends BannerBaseActivity {

	/**
	 * Inflated in onCreate and added as the list's header, so the SSID text, disconnect button and
	 * comment count scroll together with the comments.
	 */
	private View mHeadView;

	private CustomListView showCommendList;

	private TextView hasConnected;
	private TextView disConnectTv;
	private TextView discussStoryNumTv;
	private ShowCommendAdapter showCommendAdapter;

	/**
	 * Rows backing the adapter. Server pages are appended at the end, the user's own comment is
	 * inserted at position 1 (or 0 when empty), and replies are prepended to a row's discuss list.
	 */
	ArrayList<CommendObject> commentList = new ArrayList<CommendObject>();
	/**
	 * Pool of picture indexes drawn without replacement by getOneNumberFromNumList, so comments in
	 * a batch get different indexes until the pool runs out.
	 */
	LinkedList<Integer> numList = new LinkedList<Integer>();
	/**
	 * Its tag is the mode switch read by realSendCommendAndResponse: "xxoo" means a new comment,
	 * and anything else must be a String "index;id" naming the comment to reply to. Touching the
	 * list, clicking an item or finishing a reply resets it to "xxoo".
	 */
	public static Button sendCommend;
	private EditText sendCommendInfo;
	private InputMethodManager imm;

	boolean canScroll = false;
	boolean canLoadData = true;
	/**
	 * Starts as the server's "total" and is incremented for each comment the user sends, so the
	 * label and the new comment's floor keep counting up.
	 */
	private int totalCount;
	/**
	 * Next page to request. It starts at 1 and is advanced by getCommendData after a page is
	 * handled.
	 */
	int page = 1;

	/**
	 * Holds the last nickname dialog. The send callbacks cancel it whenever it is set, including
	 * when the nickname was already known and no dialog was shown this time.
	 */
	protected Dialog dialog;

	/**
	 * The field the user actually types into. A watcher copies its text into sendCommendInfo,
	 * which is what gets sent.
	 */
	public static EditText shadView;

	@Override
	public String getTitleText() {
		return "骑士免费WIFI";
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		StatisticsUtils.function(getActivity(), "评论");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContextView(R.layout.free_wifi_comment);

		// The intent must carry a "wifiInfo" parcelable, because it is dereferenced right away and
		// again on every send and page load.
		final WifiInfo wifiInfo = this.getIntent().getParcelableExtra("wifiInfo");

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.free_wifi_head_layout, null);
		hasConnected = ViewUtils.find(mHeadView, R.id.free_wifi_state_tv);
		hasConnected.setText("已连接" + wifiInfo.getSSID());
		disConnectTv = ViewUtils.find(mHeadView, R.id.disconnect_free_wifi);
		disConnectTv.setText("断开\n连接");
		disConnectTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the network of the current connection, which is not necessarily the one
				// in the intent, and then closes the screen.
				WifiManager wMgr = (WifiManager) FreeWifiCommentActivity.this.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wMgr.getConnectionInfo();
				wMgr.disableNetwork(wi.getNetworkId());
				finish();
			}
		});

		mHeadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		discussStoryNumTv = ViewUtils.find(mHeadView, R.id.comment_num);
		showCommendList = ViewUtils.find(this, R.id.show_commend_list);

		showCommendList.setFooterDividersEnabled(false);
		showCommendList.setDivider(null);
		showCommendList.addHeaderView(mHeadView);

		sendCommend = ViewUtils.find(this, R.id.send_commend);
		sendCommendInfo = ViewUtils.find(this, R.id.send_commend_info);
		shadView = ViewUtils.find(this, R.id.textView2);

		shadView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		shadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Each change replaces sendCommendInfo's whole text with shadView's and moves the cursor
		// to the end. For example, typing "ab" leaves sendCommendInfo showing "ab" with the cursor
		// at 2.
		shadView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sendCommendInfo.setText("");
				sendCommendInfo.setText(shadView.getText().toString());
				sendCommendInfo.setSelection(sendCommendInfo.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Because it starts unfocusable, a tap runs the click listener, which moves focus and the
		// soft keyboard to shadView. It only becomes focusable after that first tap.
		sendCommendInfo.setFocusable(false);
		sendCommendInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				shadView.requestFocus();
				imm.showSoftInput(shadView, InputMethodManager.SHOW_FORCED);
				sendCommendInfo.setFocusable(true);
			}
		});
		sendCommend.setText("评论");
		sendCommend.setTag("xxoo");

		// Any touch on the list goes back to new-comment mode and hides the keyboard. Returning
		// false lets the list still scroll and handle the touch.
		showCommendList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendCommend.setText("评论");
				sendCommend.setTag("xxoo");
				imm.hideSoftInputFromWindow(sendCommendInfo.getWindowToken(), 0);
				return false;
			}
		});

		sendCommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPingLunOrHuiFu(wifiInfo, v);
			}

			private void sendPingLunOrHuiFu(final WifiInfo wifiInfo, final View v) {

				// Empty text sends nothing. Without a stored nickname the text is kept in this
				// final local and sent only after the nickname upload succeeds.
				final String commendInfoStr = sendCommendInfo.getText().toString();
				if (!OtherUtils.isEmpty(commendInfoStr)) {
					if (OtherUtils.isEmpty(FreeWifiApplication.globalNickName)) {
						View inputNickName = View.inflate(FreeWifiCommentActivity.this, R.layout.please_input_your_nick_name, null);
						dialog = DialogUtils.show(FreeWifiCommentActivity.this, inputNickName);
						dialog.show();
						ImageView close = ViewUtils.find(inputNickName, R.id.close);
						Button confirmInputNickname = ViewUtils.find(inputNickName, R.id.confirm_input_nickname);

						final EditText inputNicknameInfo = ViewUtils.find(inputNickName, R.id.inpit_nickname_info);
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.cancel();
							}
						});

						confirmInputNickname.setOnClickListener(new OnClickListener() {
							// 提交昵称
							@Override
							public void onClick(View arg0) {
								// An empty nickname only shows a toast and keeps the dialog open.
								final String inputUserNickName = inputNicknameInfo.getText().toString();

								if (OtherUtils.isEmpty(inputUserNickName)) {
									ToastUtil.showInfo(FreeWifiCommentActivity.this, "请输入您的昵称");

								} else {
									// Uploads the device MAC with the typed nickname. The reply is
									// parsed as JSON, and the nickname the server returns is the
									// one that gets stored.
									HttpUtils.post(GlobalURL.uploadNickNameAndMacAddress, new HttpCallBackInterface() {
										@Override
										public void onSuccess(String result) {
											JSONObject jsonObject = JSONObject.parseObject(result);
											// Only an "error" of "0" stores the nickname and sends
											// the comment. Any other reply leaves the dialog open,
											// sends nothing and says so.
											if (("0").equals(jsonObject.getString("error"))) {
												FreeWifiApplication.globalNickName = jsonObject.getString("nickname");
												realSendCommendAndResponse(wifiInfo, v, commendInfoStr);
											} else {
												onFailure(result);
											}
										}

										@Override
										public void onFailure(String errorID) {
											ToastUtil.showInfo(FreeWifiCommentActivity.this, "昵称提交失败请稍候再试");
										}
									}, "mac", DeviceUtils.getDeviceMac(FreeWifiCommentActivity.this), "nickname", inputUserNickName);

								}

							}
						});

					} else {
						realSendCommendAndResponse(wifiInfo, v, commendInfoStr);
					}
				}

			}

			// 真正的发送评论或者回复的方法
			private void realSendCommendAndResponse(final WifiInfo wifiInfo, final View v, final String commendInfoStr) {
				// The mode comes from the tag of the clicked view v, which is sendCommend. A reply
				// tag is read here at send time, not when the text was typed.
				imm.hideSoftInputFromWindow(sendCommendInfo.getWindowToken(), 0);
				if ("xxoo".equals(v.getTag())) {
					// A new comment is posted with an empty "id". The target network is identified
					// by the intent's BSSID, and the user by the device MAC and nickname.
					HttpUtils.post(GlobalURL.getSendCommendInfoLink, new HttpCallBackInterface() {
						@Override
						public void onSuccess(String result) {
							sendCommendInfo.setText("");
							shadView.setText("");

							CommendObject commendObject = new CommendObject();
							String nickName = FreeWifiApplication.globalNickName;
							if (OtherUtils.isEmpty(nickName)) {
								nickName = "匿名用户";
							}
							commendObject.setCanNotHuiFu(true);
							commendObject.setNickname(nickName);
							commendObject.setContent(commendInfoStr);
							commendObject.setCommentTime("刚刚");
							// The floor and the label come from the incremented count. For
							// example, with a total of 12, the new comment gets floor "13" and the
							// label reads "13条评论".
							totalCount++;
							commendObject.setCommendStory("" + totalCount);
							// When the pool is empty the result is -1, and the image index is left
							// at the object's default.
							int index = getOneNumberFromNumList();
							if (index != -1) {
								commendObject.setImageIndex(index);
							}
							discussStoryNumTv.setText(totalCount + "条评论");

							// With rows present, the new comment goes after the first row. For
							// example, [A, B] becomes [A, new, B].
							if (commentList.size() > 0) {
								commentList.add(1, commendObject);
								showCommendAdapter.notifyDataSetChanged();
							} else {
								commentList.add(0, commendObject);
								showCommendAdapter.notifyDataSetChanged();
							}

							if (dialog != null) {
								dialog.cancel();
							}
						}

						@Override
						public void onFailure(String errorID) {
							if (dialog != null) {
								dialog.cancel();
							}
							ToastUtil.showInfo(FreeWifiCommentActivity.this, "评论发送失败请稍候再试");

						}
					}, "openmac", wifiInfo.getBSSID() + "", "mac", DeviceUtils.getDeviceMac(FreeWifiCommentActivity.this), "nickname",
							FreeWifiApplication.globalNickName, "id", "", "content", commendInfoStr);
				} else {
					// The tag is split on ";". For example, "3;57" makes row 3 of commentList
					// receive the reply, and "57" is posted as "id". A tag without ";" throws
					// here.
					final String indexAndId = (String) v.getTag();
					final String index = indexAndId.split(";")[0];
					String id = indexAndId.split(";")[1];
					HttpUtils.post(GlobalURL.getSendCommendInfoLink, new HttpCallBackInterface() {
						@Override
						public void onSuccess(String result) {
							sendCommendInfo.setText("");
							shadView.setText("");

							CommendObject commendObject = new CommendObject();
							String nickName = FreeWifiApplication.globalNickName;
							if (OtherUtils.isEmpty(nickName)) {
								nickName = "匿名用户";
							}
							commendObject.setCanNotHuiFu(true);
							commendObject.setNickname(nickName);
							commendObject.setContent(commendInfoStr);
							// The reply is prepended to that row's discuss list. The index must
							// still match the row's position in commentList.
							commentList.get(Integer.parseInt(index)).getDiscuss().add(0, commendObject);
							// After a reply the button returns to new-comment mode, so the next
							// send is a plain comment.
							sendCommend.setText("评论");
							sendCommend.setTag("xxoo");
							showCommendAdapter.notifyDataSetChanged();
							if (dialog != null) {
								dialog.cancel();
							}
						}

						@Override
						public void onFailure(String errorID) {
							if (dialog != null) {
								dialog.cancel();
							}

							ToastUtil.showInfo(FreeWifiCommentActivity.this, "回复发送失败请稍候再试");

						}
					}, "openmac", wifiInfo.getBSSID() + "", "mac", DeviceUtils.getDeviceMac(FreeWifiCommentActivity.this), "nickname",
							FreeWifiApplication.globalNickName, "id", id, "content", commendInfoStr);

				}
			}

		});

		// The adapter gets the same commentList instance, so changes to it show up after
		// notifyDataSetChanged.
		showCommendAdapter = new ShowCommendAdapter(FreeWifiCommentActivity.this, commentList, showCommendList);
		showCommendList.setAdapter(showCommendAdapter);
		// Clicking a row only resets the mode to a new comment.
		showCommendList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
				sendCommend.setText("评论");
				sendCommend.setTag("xxoo");
			}
		});
		// Loads page 1. The scroll callbacks below request the later pages.
		getCommendData(wifiInfo);
		showCommendList.setVqsOnScrollCallBack(new VqsOnScrollCallBack() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh only closes the header with a message and resets its height. No
				// data is reloaded.
				CustomListViewHeader view = showCommendList.getHeadLayout();
				view.finishView(StringUtils.valueOf(FreeWifiCommentActivity.this, R.string.vqs_refreash_ok));
				showCommendList.resetVisibleHeaderHeight();
			}

			@Override
			public void onLoadMore() {
				// This guard allows only one page request at a time. The flag is set back to true
				// when the request fails or a page comes; a nonzero "error" (1: no more pages)
				// leaves it false.
				if (canLoadData) {
					Log.e("", "111111111");
					canLoadData = false;
					getCommendData(wifiInfo);
				}
			}

			@Override
			public void downData() {
				Log.e("", "222222222");
			}

		});

	}

	/**
	 * Posts the device MAC, the network BSSID and the current page, then turns the returned JSON
	 * into CommendObject rows appended to commentList.
	 */
	private void getCommendData(WifiInfo wifiInfo) {
		wifiInfo.getBSSID();
		wifiInfo.getMacAddress();
		// Each call appends 0 through 7 to whatever the pool still holds, before any reply
		// arrives.
		initNumList();

		HttpUtils.post(GlobalURL.getCommendListLinkPage, new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = JSON.parseObject(result);
					if (json.getIntValue("error") == 0) {
						totalCount = json.getIntValue("total");
						// A total under 10 closes the footer on the first successful page, so no
						// further load is offered.
						if (totalCount < 10) {
							CustomListViewFooter view = FreeWifiCommentActivity.this.showCommendList.getFooterLayout();
							if (view != null) {
								view.finishView();
							}
						}

						JSONArray jsonArray = json.getJSONArray("data");

						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							CommendObject commendObject = new CommendObject();
							commendObject.setId(jsonObject.getString("id"));
							commendObject.setNickname(jsonObject.getString("nickname"));
							commendObject.setContent(jsonObject.getString("content"));
							commendObject.setCommentTime(jsonObject.getString("time"));
							commendObject.setCommendStory(jsonObject.getString("floor"));
							// An "isup" of "1" sets the flag true, any other non-empty value sets
							// it false, and a missing or empty value leaves the default.
							if (!OtherUtils.isEmpty(jsonObject.getString("isup"))) {
								if ("1".equals(jsonObject.getString("isup"))) {
									commendObject.setHasZanGuo(true);
								} else {
									commendObject.setHasZanGuo(false);
								}
							}
							// A non-empty "nickword" is passed to the String overload of
							// setHasZanGuo.
							if (!OtherUtils.isEmpty(jsonObject.getString("nickword"))) {
								commendObject.setHasZanGuo(jsonObject.getString("nickword"));
							}
							// Each comment's nested "data" array becomes its discuss list. Replies
							// carry only id, nickname, content and time, with no floor or picture.
							JSONArray responseArray = jsonObject.getJSONArray("data");
							ArrayList<CommendObject> discuss = new ArrayList<CommendObject>();

							for (int j = 0; j < responseArray.size(); j++) {
								JSONObject responseObject = responseArray.getJSONObject(j);
								CommendObject responseCommendObject = new CommendObject();
								responseCommendObject.setId(responseObject.getString("id"));
								responseCommendObject.setNickname(responseObject.getString("nickname"));
								responseCommendObject.setContent(responseObject.getString("content"));
								responseCommendObject.setCommentTime(responseObject.getString("time"));
								discuss.add(responseCommendObject);
							}
							// If the pool is empty, it is refilled with 0 to 7 and drawn again, so
							// every loaded comment gets an index.
							int indexImage = getOneNumberFromNumList();
							if (indexImage != -1) {
								commendObject.setImageIndex(indexImage);
							} else {
								initNumList();
								commendObject.setImageIndex(getOneNumberFromNumList());
							}
							commendObject.setDiscuss(discuss);
							commentList.add(commendObject);
						}
						showCommendAdapter.notifyDataSetChanged();
						discussStoryNumTv.setText(totalCount + "条评论");
						// The page number advances here and past a page that cannot be read, not on
						// a failed request, so the next request asks for the following page.
						page++;
						canLoadData = true;
					} else if (json.getIntValue("error") == 1) {
						CustomListViewFooter view = FreeWifiCommentActivity.this.showCommendList.getFooterLayout();
						if (view != null) {
							view.finishView();
						}
					}
				} catch (Exception e) {
					// the rows read so far are shown and the next scroll goes on with the following page
					showCommendAdapter.notifyDataSetChanged();
					page++;
					canLoadData = true;
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
				// the next scroll asks for this page again
				canLoadData = true;
				ToastUtil.showInfo(FreeWifiCommentActivity.this, "评论加载失败请稍候再试");
			}
		}, "mac", DeviceUtils.getDeviceMac(this), "wifimac", wifiInfo.getBSSID(), "page", page + "");
	}

	/**
	 * Appends the numbers 0 through 7 to numList without clearing it, so numbers still in the pool
	 * can appear twice.
	 */
	public void initNumList() {
		for (int i = 0; i < 8; i++) {
			numList.add(i);
		}
	}

	/**
	 * Picks a random position, removes it and returns its value. For example, with the pool [0..7]
	 * and nextInt(8) giving 3, it returns 3 and leaves seven numbers. An empty pool returns -1.
	 */
	public int getOneNumberFromNumList() {
		int luckNumber;
		if (numList.size() > 0) {
			Random r = new Random();
			int index = r.nextInt(numList.size());
			luckNumber = numList.remove(index);
		} else {
			luckNumber = -1;
		}
		return luckNumber;
	}

	public void loadData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the static views must not keep a closed screen alive
		if (sendCommend != null && sendCommend.getContext() == this) {
			sendCommend = null;
			shadView = null;
		}
	}

}
