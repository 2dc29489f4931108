/*
 * Binds a list of CommendObject entries to comment rows, treating position 0 as the owner's post
 * and every later position as an ordinary comment. Row 0 offers a like button and a comment
 * button, while other rows offer a reply button unless the entry forbids replies. Liking goes
 * through dianZan, which posts the device MAC and the connected access point's BSSID; when no
 * global nickname exists, a dialog first uploads one and then calls dianZan. Comment and reply
 * clicks write into FreeWifiCommentActivity's static send button and input view, so those must be
 * set before any click. The dianZanImage and dialog fields are shared between getView and the
 * network callbacks.
 */
package com.sydera.freewifi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.FreeWifiCommentActivity;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.CommendObject;
import com.sydera.freewifi.utils.DeviceUtils;
import com.sydera.freewifi.utils.DialogUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomListView;

import java.util.ArrayList;

public class ShowCommendAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommendObject> commentList;
	private WifiManager wifiManager;
	/**
	 * Avatar drawables indexed by CommendObject.getImageIndex(), so that index must lie in 0..7;
	 * any other value throws ArrayIndexOutOfBoundsException in getView.
	 */
	int[] randomImageArr = { R.drawable.rader_entity_icon_1,
			R.drawable.rader_entity_icon_2, R.drawable.rader_entity_icon_3,
			R.drawable.rader_entity_icon_4, R.drawable.rader_entity_icon_5,
			R.drawable.rader_entity_icon_6, R.drawable.rader_entity_icon_7,
			R.drawable.rader_entity_icon_8 };
	/**
	 * Nickname dialog from the latest like click without a nickname; dianZan cancels it after a
	 * successful like, and each new dialog replaces this reference.
	 */
	protected Dialog dialog;

	/**
	 * Like icon of the row last bound at position 0, reassigned on every bind of that row and read
	 * by dianZan's success callback to show the liked state.
	 */
	private ImageView dianZanImage;
	private CustomListView showCommendList;

	public ShowCommendAdapter(Context context,
			ArrayList<CommendObject> commentList,
			CustomListView showCommendList) {
		this.context = context;
		this.commentList = commentList;
		// Used only by dianZan to read the BSSID of the currently connected access point.
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.showCommendList = showCommendList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int index) {
		return commentList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View conView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
		// that tag, so every visibility and child view below must be reset for each position.
		if (conView == null) {
			conView = View.inflate(context, R.layout.commend_item,
					null);
			holder = new ViewHolder();
			holder.commendName = ViewUtils.find(conView,
					R.id.comment_name);
			holder.commendContent = ViewUtils.find(conView,
					R.id.comment_content);
			holder.commendClock = ViewUtils.find(conView,
					R.id.clock);
			holder.commendTime = ViewUtils.find(conView,
					R.id.comment_time);
			holder.fangZhuXuanYan = ViewUtils.find(conView,
					R.id.comment_fangzhuxuanyan);
			holder.isFangZhu = ViewUtils.find(conView,
					R.id.commend_isfangzhu);
			holder.comment_ll = ViewUtils.find(conView,
					R.id.vqs_conent_comment_reply_layout);
			holder.fangzhu_view = ViewUtils.find(conView,
					R.id.fangzhu_view);
			holder.huifu_view = ViewUtils.find(conView,
					R.id.huifu_view);
			holder.commendHeadPic = ViewUtils.find(conView,
					R.id.comment_head_pic);
			conView.setTag(holder);
		} else {
			holder = (ViewHolder) conView.getTag();
		}

		final CommendObject commendObject = commentList.get(index);

		if (index == 0) {// 房主
			holder.isFangZhu.setVisibility(View.VISIBLE);
			holder.fangZhuXuanYan.setVisibility(View.VISIBLE);
			holder.commendClock.setVisibility(View.INVISIBLE);
			holder.commendTime.setVisibility(View.INVISIBLE);
			holder.fangzhu_view.setVisibility(View.VISIBLE);
			LinearLayout zanLayout = ViewUtils.find(conView,
					R.id.fangzhu_zan_ll);
			dianZanImage = ViewUtils.find(zanLayout, R.id.imageView3);
			// getHasZanGuo() is the liker text, separate from the boolean isHasZanGuo(); a
			// non-empty text is shown as a single view in the reply area.
			if (!OtherUtils.isEmpty(commendObject.getHasZanGuo())) {
				View view = View.inflate(context,
						R.layout.fangzhu_has_zan, null);
				TextView zanFangZhuName = ViewUtils.find(view,
						R.id.yizan_people_name);
				zanFangZhuName.setText(commendObject.getHasZanGuo());
				holder.comment_ll.removeAllViews();
				holder.comment_ll.addView(view);
				holder.comment_ll.setVisibility(View.VISIBLE);
			} else {
				// nobody liked it yet: a recycled row's likers or replies go
				holder.comment_ll.removeAllViews();
				holder.comment_ll.setVisibility(View.GONE);
			}
			// When already liked, no click listener is attached here, so the like icon just shows
			// the liked state.
			if (commendObject.isHasZanGuo()) {
				dianZanImage.setImageResource(R.drawable.yizan);
			} else {
				// Copied into a final local so the anonymous listeners can hand this row's holder
				// to dianZan.
				final ViewHolder holder1 = holder;
				zanLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a global nickname the like waits: the dialog must upload a
						// nickname, and only a server reply whose error is "0" goes on to dianZan.
						if(OtherUtils.isEmpty(FreeWifiApplication.globalNickName)){
							//用户没有设置昵称
							View inputNickName = View.inflate(context, R.layout.please_input_your_nick_name, null);
							dialog = DialogUtils.show(context, inputNickName);
							dialog.show();
							ImageView close = ViewUtils.find(inputNickName, R.id.close);
							Button confirmInputNickname = ViewUtils.find(inputNickName, R.id.confirm_input_nickname); 
							final EditText inputNicknameInfo = ViewUtils.find(inputNickName, R.id.inpit_nickname_info);
							close.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
							confirmInputNickname.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String inputUserNickName = inputNicknameInfo.getText().toString();
									if(OtherUtils.isEmpty(inputUserNickName)){
										ToastUtil.showInfo(context, "请输入您的昵称");
									}else{
										DeviceUtils.getDeviceMac(context);
										HttpUtils.post(GlobalURL.uploadNickNameAndMacAddress, new HttpCallBackInterface() {
											@Override
											public void onSuccess(String result) {
												JSONObject jsonObject = JSONObject.parseObject(result);
												// Any other error value, and any failure, leaves the
												// dialog open with nothing liked, and says so.
												if("0".equals(jsonObject.getString("error"))){
													// Caching the nickname the server returned lets
													// later like clicks skip the dialog.
													FreeWifiApplication.globalNickName = jsonObject.getString("nickname");
													dianZan(holder1 , commendObject);
												}else{
													onFailure(result);
												}
											}
											@Override
											public void onFailure(String errorID) {
												ToastUtil.showInfo(context, "昵称提交失败请稍候再试");
											}
										}, "mac" , DeviceUtils.getDeviceMac(context) , "nickname",inputUserNickName);
									}
								}
							});
						}else{
							dianZan(holder1 , commendObject);	
						}
					}
				});
			}

			LinearLayout pinglunLayout = ViewUtils.find(conView,
					R.id.fangzhu_pinglun_ll);
			
			pinglunLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "xxoo" tag marks the send button as commenting on the owner's post,
					// unlike the "index;id" tag a reply click sets.
					FreeWifiCommentActivity.sendCommend.setText("评论");
					FreeWifiCommentActivity.sendCommend.setTag("xxoo");
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Focus goes to the shared input view first so the forced soft keyboard types
					// into it.
					FreeWifiCommentActivity.shadView.requestFocus();
					imm.showSoftInput(FreeWifiCommentActivity.shadView,
							InputMethodManager.SHOW_FORCED);
				}
			});
			// The owner row never shows a reply button.
			holder.huifu_view.setVisibility(View.GONE);
		} else {
			// Ordinary rows drop any liker or reply views a recycled owner row left behind.
			holder.comment_ll.removeAllViews();
			holder.comment_ll.setVisibility(View.GONE);
			holder.isFangZhu.setVisibility(View.GONE);
			holder.fangZhuXuanYan.setVisibility(View.GONE);
			holder.commendClock.setVisibility(View.INVISIBLE);
			holder.commendTime.setVisibility(View.INVISIBLE);
			holder.fangzhu_view.setVisibility(View.GONE);
			if (commendObject.isCanNotHuiFu()) {
				holder.huifu_view.setVisibility(View.GONE);
			} else {
				holder.huifu_view.setVisibility(View.VISIBLE);
				LinearLayout huifuLayout = ViewUtils.find(conView,
						R.id.fangzhu_huifu_ll);
				huifuLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FreeWifiCommentActivity.sendCommend.setText("回复");
						// The tag names the reply target by list position and comment id joined
						// with ';', for example "3;57" for position 3 and id 57.
						FreeWifiCommentActivity.sendCommend.setTag(index + ";" + commendObject.getId());
/*						手动弹出键盘*/
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						FreeWifiCommentActivity.shadView.requestFocus();
						imm.showSoftInput(FreeWifiCommentActivity.shadView,
								InputMethodManager.SHOW_FORCED);
					}
				});
			}
		}

		holder.commendHeadPic.setImageResource(randomImageArr[commendObject
				.getImageIndex()]);

		String nickName = commendObject.getNickname();
		// An empty nickname falls back to a fixed anonymous name, which reply lines below also use
		// as the person replied to.
		if (OtherUtils.isEmpty(commendObject.getNickname())) {
			nickName = "匿名用户";
		}
		holder.commendName.setText(nickName.trim());
		// getContent() must be non-null here, since trim() is called on it.
		holder.commendContent.setText(commendObject.getContent().trim());
		holder.commendTime.setText(commendObject.getCommentTime());

		ArrayList<CommendObject> child_comment_list = commendObject
				.getDiscuss();
		// A non-empty reply list replaces whatever the reply area holds, including the liker view
		// set for row 0; a null or empty list leaves the area as set above.
		if (child_comment_list != null && child_comment_list.size() != 0) {
			holder.comment_ll.removeAllViews();
			for (int i = 0; i < child_comment_list.size(); i++) {
				View view = View.inflate(context,
						R.layout.vqs_content_comment_child_item, null);
				TextView showStringOnTextView = (TextView) view
						.findViewById(R.id.textView2);
				String responseNickName = child_comment_list.get(i)
						.getNickname();
				if (OtherUtils.isEmpty(responseNickName)) {
					responseNickName = "匿名用户";
				}
				// The padding spaces are counted in the span offsets below, so changing them
				// shifts every colored range.
				String comment = responseNickName + " ";
				String response = " " + nickName + " ";
				String info = " " + child_comment_list.get(i).getContent();
				String text = String.format(context.getResources().getString(R.string.commend_and_response), comment,
						response, info);
				SpannableStringBuilder style = new SpannableStringBuilder(
						text);
				int c = context.getResources().getColor(R.color.commend_text_color);
				// Offsets assume the format resource puts its first argument at index 0, three
				// characters before the second and one before the third; with replier "Ann" and
				// owner "Bob", comment is "Ann " (0..4) and response " Bob " is colored over
				// 7..12.
				style.setSpan(new ForegroundColorSpan(c), 0,
						comment.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(c),
						comment.length() + 3,
						comment.length() + 3 + response.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// Continuing the example with info " hi" of length 3, the black range runs from
				// 4+3+5+1 = 13 to 13+3 = 16, the end of the reply text.
				style.setSpan(
						new ForegroundColorSpan(
								Color.BLACK),
						comment.length() + 3
								+ response.length() + 1,
						comment.length() + 1 + 3
								+ response.length() + 1
								+ info.length() - 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				showStringOnTextView.setText(style);
				holder.comment_ll.addView(view);
			}
			holder.comment_ll.setVisibility(View.VISIBLE);
		}
		return conView;
	}

	/**
	 * Sends a like for the connected access point and, on success, shows the returned liker text
	 * in the row's reply area, switches dianZanImage to the liked icon and closes any nickname
	 * dialog.
	 */
	public void dianZan(final ViewHolder holder, final CommendObject commendObject) {
		HttpUtils.post(GlobalURL.dianZanLink,
				new HttpCallBackInterface() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = JSONObject
									.parseObject(result);
							// Only error "0" changes the row and the model; any other value, a
							// parse exception or onFailure leaves everything as it was without a
							// message.
							if ("0".equals(jsonObject.getString("error"))) {
								String nickword = jsonObject
										.getString("nickword");
								View view = View.inflate(context, R.layout.fangzhu_has_zan, null);
								TextView zanFangZhuName = ViewUtils
										.find(view, R.id.yizan_people_name);
								zanFangZhuName.setText(nickword);
								
								dianZanImage.setImageResource(R.drawable.yizan);
								holder.comment_ll.removeAllViews();
								holder.comment_ll.addView(view);
								holder.comment_ll.setVisibility(View.VISIBLE);
								// Both the flag and the liker text are stored so the next bind of
								// row 0 shows the liked icon and liker view without another
								// request.
								commendObject.setHasZanGuo(true);
								commendObject.setHasZanGuo(nickword);
								if(null != dialog){
									dialog.cancel();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorID) {
						
					}
				}, "mac", DeviceUtils.getDeviceMac(context), "openmac",
				wifiManager.getConnectionInfo().getBSSID());
	}
	
	/**
	 * Caches the row's child views after the first inflate so getView does not search the layout
	 * again for recycled rows.
	 */
	class ViewHolder{
		TextView commendName;
		TextView commendContent;
		ImageView commendClock;
		TextView commendTime;
		ImageView fangZhuXuanYan;
		ImageView isFangZhu;
		LinearLayout comment_ll;
		LinearLayout fangzhu_view;
		LinearLayout huifu_view;
		ImageView commendHeadPic;
	}
}
