/*
 * Tests the comment screen for a shared wifi network against BackendServer. Each test seeds the
 * network's comments by direct posts and opens FreeWifiCommentActivity with a matching WifiInfo.
 * It then checks commentList, the bound rows and what the server holds afterwards. Every test uses
 * its own BSSID, because the server keeps its data from one test to the next. The host's row,
 * built from the share, comes first in commentList, followed by the comments, newest first.
 */
package com.sydera.freewifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.VqsOnScrollCallBack;
import com.sydera.freewifi.entity.CommendObject;
import com.sydera.freewifi.view.CustomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FreeWifiCommentActivityTest extends AppTestSupport {
	/**
	 * Set by open and read by the helpers and assertions.
	 */
	private FreeWifiCommentActivity activity;

	/** A shared network with twelve comments, the eleventh of which has a reply. */
	private FreeWifiCommentActivity open(String bssid) throws Exception {
		// Shares the network under this BSSID; the openword welcome and the nickname Host make up
		// the host row.
		post("share", "title", "Home", "sharemac", "02:00:00:00:00:01", "password", "p", "nickname", "Host",
				"openword", "welcome", "mac", bssid);
		String replied = null;
		// Posts twelve top-level comments, each with an empty id, and keeps the id of the eleventh
		// for the reply.
		for (int i = 1; i <= 12; i++) {
			String id = JSON.parseObject(post("sendcomment", "openmac", bssid, "mac", "m" + i, "nickname", "n" + i,
					"id", "", "content", "comment " + i)).getString("id");
			replied = i == 11 ? id : replied;
		}
		// n1 replies to comment 11. Replies do not add to the comment count shown.
		post("sendcomment", "openmac", bssid, "mac", "m1", "nickname", "n1", "id", replied, "content", "a reply");
		WifiInfo info = connectTo("Home", bssid, -50, 1);
		// WifiInfo is Parcelable, so it travels as the wifiInfo extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeWifiCommentActivity.class).putExtra("wifiInfo", info);
		activity = Robolectric.buildActivity(FreeWifiCommentActivity.class, intent).setup().get();
		// The first page arrives from a pool thread.
		waitFor(() -> activity.commentList.size() > 0);
		return activity;
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.send_commend_info)).setText(text);
		// Send reads the text box; whether it posts a comment or a reply depends on the tag of
		// sendCommend.
		activity.findViewById(R.id.send_commend).performClick();
	}

	private VqsOnScrollCallBack scrollCallBack() throws Exception {
		Field field = CustomListView.class.getDeclaredField("mVqsOnScrollCallBack");
		field.setAccessible(true);
		// Same as the base class helper, but on the comment list.
		return (VqsOnScrollCallBack) field.get(activity.findViewById(R.id.show_commend_list));
	}

	@Test
	public void firstPageShowsHostCommentsRepliesAndCount() throws Exception {
		open("cc:00:00:00:00:01");

		// The host row plus the nine newest comments make ten.
		assertEquals(10, activity.commentList.size());
		assertEquals("welcome", activity.commentList.get(0).getContent());
		assertEquals("Host", activity.commentList.get(0).getNickname());
		// The comments start right after the host row, newest first.
		assertEquals("comment 12", activity.commentList.get(1).getContent());
		assertEquals("a reply", activity.commentList.get(2).getDiscuss().get(0).getContent());
		CustomListView list = (CustomListView) activity.findViewById(R.id.show_commend_list);
		// Position 2 after the headers is comment 11, which holds the reply.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		TextView reply = (TextView) row.findViewById(R.id.vqs_conent_comment_reply_layout).findViewById(R.id.textView2);
		// The reply line reads: the replier's nickname, 回复了, the replied-to nickname, then the
		// content.
		assertEquals("n1 回复了 n11 : a reply", reply.getText().toString());
		assertEquals("12条评论", ((TextView) activity.findViewById(R.id.comment_num)).getText().toString());
	}

	@Test
	public void theHostRowWithoutLikersShowsNoRepliesOfARecycledRow() throws Exception {
		open("cc:00:00:00:00:06");
		CustomListView list = (CustomListView) activity.findViewById(R.id.show_commend_list);
		// This row is comment 11, which shows one reply.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		ViewGroup replies = (ViewGroup) row.findViewById(R.id.vqs_conent_comment_reply_layout);
		assertEquals(1, replies.getChildCount());

		// Rebinding the same view to the host row must clear the reply views left from comment 11
		// and hide their layout.
		list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals(0, replies.getChildCount());
		assertEquals(View.GONE, replies.getVisibility());
	}

	@Test
	public void commentGoesInAtPositionOneWithTheNextFloorAndAReplyUnderItsComment() throws Exception {
		open("cc:00:00:00:00:02");
		// A nickname that is already set lets send post without the nickname dialog.
		FreeWifiApplication.globalNickName = "Me";

		send("hello");
		// The new comment goes in right below the host row.
		waitFor(() -> "hello".equals(activity.commentList.get(1).getContent()));
		// Its floor number is one past the twelve existing comments.
		assertEquals("13", activity.commentList.get(1).getCommendStory());
		assertEquals("13条评论", ((TextView) activity.findViewById(R.id.comment_num)).getText().toString());

		CommendObject target = activity.commentList.get(4);
		// A tag of the form position;id makes the next send a reply to that comment. After the
		// send, the tag goes back to xxoo.
		FreeWifiCommentActivity.sendCommend.setTag("4;" + target.getId());
		send("thanks");
		waitFor(() -> target.getDiscuss().size() == 1);
		assertEquals("thanks", target.getDiscuss().get(0).getContent());
		assertEquals("xxoo", FreeWifiCommentActivity.sendCommend.getTag());

		// Page 1 from the server shows that both the comment and the reply were stored.
		String page = post("commentlist", "mac", DEVICE_MAC, "wifimac", "cc:00:00:00:00:02", "page", "1");
		assertTrue(page.contains("hello") && page.contains("thanks"));
	}

	@Test
	public void withoutANicknameTheDialogAsksFirst() throws Exception {
		open("cc:00:00:00:00:03");
		// An empty nickname makes send open the nickname dialog first.
		FreeWifiApplication.globalNickName = "";

		send("first words");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming an empty nickname only shows a toast; nothing is posted.
		dialog.findViewById(R.id.confirm_input_nickname).performClick();
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		assertEquals("welcome", activity.commentList.get(0).getContent());

		((EditText) dialog.findViewById(R.id.inpit_nickname_info)).setText("Newcomer");
		// Once a nickname is entered, confirming saves it globally and posts the waiting text
		// under it.
		dialog.findViewById(R.id.confirm_input_nickname).performClick();
		waitFor(() -> "first words".equals(activity.commentList.get(1).getContent()));
		assertEquals("Newcomer", FreeWifiApplication.globalNickName);
		assertEquals("Newcomer", activity.commentList.get(1).getNickname());
	}

	@Test
	public void theHostCanBeLiked() throws Exception {
		// Registers the nickname Liker for the device's MAC on the server.
		post("nickname", "mac", DEVICE_MAC, "nickname", "Liker");
		open("cc:00:00:00:00:04");
		FreeWifiApplication.globalNickName = "Liker";
		// Binds adapter position 2 with no header offset; its host like view, fangzhu_zan_ll, is
		// tapped.
		View row = ((CustomListView) activity.findViewById(R.id.show_commend_list)).getAdapter().getView(2, null, null);

		row.findViewById(R.id.fangzhu_zan_ll).performClick();
		waitFor(() -> activity.commentList.get(0).isHasZanGuo());

		// The server records the device's MAC as the network's first liker.
		assertEquals(DEVICE_MAC, backend.getLikes("cc:00:00:00:00:04").get(0));
		// getHasZanGuo holds the liker's nickname, while isHasZanGuo reports that the like
		// happened.
		assertEquals("Liker", activity.commentList.get(0).getHasZanGuo());
	}

	@Test
	public void scrollingLoadsPageTwoAndThenTheFooterFinishes() throws Exception {
		open("cc:00:00:00:00:05");

		// onLoadMore acts as scrolling to the end; page two adds comments 3, 2 and 1.
		scrollCallBack().onLoadMore();
		waitFor(() -> activity.commentList.size() == 13);
		assertEquals("comment 1", activity.commentList.get(12).getContent());

		// Nothing more comes back, so the footer reports that loading is done and the list stays
		// at thirteen.
		scrollCallBack().onLoadMore();
		TextView footer = (TextView) activity.findViewById(R.id.vqs_listview_footer_title);
		waitFor(() -> "数据加载完成".equals(footer.getText().toString()));
		assertEquals(13, activity.commentList.size());
	}

	@Test
	public void aFailedPageSaysSoAndTheNextScrollAsksAgain() throws Exception {
		open("cc:00:00:00:00:07");
		// The server fails requests while it is down. The finally block brings it back up so later
		// tests are unaffected.
		backend.setDown(true);
		try {
			scrollCallBack().onLoadMore();
			waitFor(() -> "评论加载失败请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.setDown(false);
		}

		// The failed page is requested again and now adds the three remaining comments.
		scrollCallBack().onLoadMore();
		waitFor(() -> activity.commentList.size() == 13);
	}
}
