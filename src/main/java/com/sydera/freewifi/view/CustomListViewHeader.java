/*
 * Draws the header of a pull-to-refresh list: a content area whose height the caller sets while
 * the user drags, holding an arrow, a spinner and a hint text. setVisibleHeight opens or closes
 * that area, but ignores heights above a third of the window. setState moves between normal, ready
 * and refreshing, choosing arrow or spinner and the hint string. The arrow's flip animation
 * depends on the previous state kept in mState, so every state change must go through setState.
 * finishView puts in a different arrow image and a caller-supplied text.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.application.FreeWifiApplication;

/**
 * Pull-to-refresh header. Its content starts at height 0 and is grown by setVisibleHeight. The
 * arrow, spinner and hint text follow the three STATE_ values.
 */
public class CustomListViewHeader extends RelativeLayout {

	public static final int STATE_NORMAL = 0; // 正常状态，正常拉点下拉刷新状态
	public static final int STATE_READY = 1; // 准备刷新状态，已经拉动到可以松开的状态
	public static final int STATE_REFRESHING = 2; // 刷新状态，事件监听

	private Animation mRotateUpAnim; // 旋转向上的动画
	private Animation mRotateDownAnim; // 旋转向下的动画
	/**
	 * Both flip animations run for this many milliseconds.
	 */
	private final int ROTATE_ANIM_DURATION = 180; // 动画旋转时长

	private RelativeLayout headLayout; // 头布局
	private TextView mHintTextView; // 提示文本
	private ImageView mArrowImageView; // 下拉向上向下箭头

	private ProgressBar mProgressBar; // 转圈进度条

	/**
	 * Holds the previous state, which setState reads to choose the arrow animation before
	 * overwriting it.
	 */
	private int mState = STATE_NORMAL; // 当前状态

	public CustomListViewHeader(Context context) {
		super(context);

		initView(context);
	}

	public CustomListViewHeader(Context context, AttributeSet set) {
		super(context, set);

		initView(context);
	}

	/**
	 * 初始化控件
	 *
	 * @param context
	 */
	private void initView(Context context) {

		inflate(context, R.layout.custom_listview_header, this);
		headLayout = (RelativeLayout) findViewById(R.id.vqs_listview_head_content);
		// The content starts collapsed at zero height, and setVisibleHeight later opens it.
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headLayout.setLayoutParams(lp);
		// Bottom gravity keeps the arrow and text on the lower edge while the area is only partly
		// open.
		headLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		mArrowImageView = (ImageView) findViewById(R.id.vqs_header_image_con);
		mHintTextView = (TextView) findViewById(R.id.vqs_listview_header_title);
		mProgressBar = (ProgressBar) findViewById(R.id.vqs_header_progressbar);

		// 向上转动动画
		mRotateUpAnim = new RotateAnimation(0.0F, -180.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// fillAfter keeps the arrow in its turned pose when the animation ends; without it the
		// arrow would snap back. The same holds for the down animation.
		mRotateUpAnim.setFillAfter(true);
		// 向下转动动画
		mRotateDownAnim = new RotateAnimation(-180.0F, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);

	}

	/**
	 * Hides the spinner, shows the arrow view with another image and shows the given text. mState
	 * is not changed, so a later setState(STATE_NORMAL) coming from refreshing still runs.
	 */
	public void finishView(String time) {
		mProgressBar.setVisibility(View.GONE);
		mArrowImageView.setImageResource(R.drawable.listview_head_right_icon);
		mArrowImageView.setVisibility(View.VISIBLE);
		mHintTextView.setText(time);
	}

	public void setState(int state) {

		// A call with the current state returns at once, so drag moves that stay in one state do
		// not restart the rotation.
		if (state == mState) {
			return;
		}

		// 设置图标显示，加载过程只显示加载动画
		if (state == STATE_REFRESHING) {
			// Clearing the animation drops the pose held by fillAfter before the arrow is hidden.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else { // 其它状态不显示加载动画
			mArrowImageView.setVisibility(View.VISIBLE);
			// Resets the arrow image, which finishView may have replaced.
			mArrowImageView.setImageResource(R.drawable.refresh_arrow);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		// 设置文字显示
		switch (state) {
			case STATE_NORMAL:
				// Going back from ready turns the arrow down again. Coming from refreshing there
				// is no turn to undo, so any leftover animation is only cleared.
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
				}
				if (mState == STATE_REFRESHING) {
					mArrowImageView.clearAnimation();
				}
				mHintTextView.setText(R.string.vqs_header_hint_normal);
				break;
			case STATE_READY:
				if (mState != STATE_READY) {
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);
					mHintTextView.setText(R.string.vqs_header_hint_ready);
				}
				break;
			case STATE_REFRESHING:
				mHintTextView.setText(R.string.vqs_header_hint_loading);
				break;
			default:
				break;
		}

		// Stored last so that the switch above can still compare against the old state.
		mState = state;
	}

	/**
	 * 设置头布局的布局显示
	 *
	 * @param height
	 */
	public void setVisibleHeight(int height) {
		// Negative drag distances are clamped to zero height.
		if (height < 0)
			height = 0;
		// Heights above a third of the window are ignored, not capped, so the header keeps its
		// last size. For example, with a 1920 px window 640 is applied, but 641 leaves the height
		// unchanged.
		if (height <= FreeWifiApplication.getWindowHeight() / 3) {
			LayoutParams lp = (LayoutParams) headLayout.getLayoutParams();
			if (lp != null) {
				lp.height = height;
			}
			headLayout.setLayoutParams(lp);
		}
	}

	/**
	 * 获得当前头的高度
	 */

	public int getVisibleHeight() {
		// This is the whole view's height from the last layout, so it can lag behind a
		// setVisibleHeight call until the next layout pass.
		return getHeight();
	}

}
