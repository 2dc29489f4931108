/*
 * Adds a pull-down refresh header and a pull-up footer to a ListView. onTouchEvent turns finger
 * movement into header or footer height, damped by OFFSET_RADIO. On release it either starts a
 * refresh, which calls onRefresh and springs the header to its rest height, or folds the header
 * away. One Scroller animates whichever view mScrollBack names, and computeScroll applies its
 * value each frame. Load-more calls reach the callback from a release at the last row or when
 * scrolling comes to rest there, with mPullLoading keeping one drag from firing both; the refresh
 * stays marked running until the caller calls resetVisibleHeaderHeight.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.callback.VqsOnScrollCallBack;
import com.sydera.freewifi.utils.ConvertUtils;
import com.sydera.freewifi.utils.ListViewUtil;

/**
 * 自定义下拉刷新和上拉加载的ListView
 *
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_DURATION = 400;
    /**
     * Finger movement is divided by this before it changes a height, so a 90 px drag grows the
     * header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int PULL_LOAD_MORE_DELTA = 0;
    /**
     * -1 means no reference point: the next event's Y is taken as the start, and every release
     * sets it back to -1.
     */
    private float mLastY = -1;
    /**
     * Taken from each onScroll call and compared with getLastVisiblePosition to tell whether the
     * last row is on screen.
     */
    private int mTotalItemCount;
    private boolean mIsFooterReady = false;
    private Scroller mScroller;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    /** Set while a refresh runs, from the release that starts it to resetVisibleHeaderHeight. */
    private boolean mPullRefreshing;
    /** Set when a release loads more, so the scroll idle of the same drag does not again. */
    private boolean mPullLoading;
    /**
     * Footer height (60 dp) that resetFooterHeight springs back to.
     */
    private int mFooterViewHeight;
    /**
     * 48 dp: pulling the header past this arms the refresh, and the header rests at this height
     * while a refresh runs.
     */
    private int mHeaderViewHeight;
    private CustomListViewHeader mHeaderView;
    private RelativeLayout headContentLayout;
    private TextView mHeaderTimeView;
    /**
     * Chooses which view computeScroll resizes; both share one Scroller, so starting a new
     * animation replaces the running one.
     */
    private int mScrollBack;
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private CustomListViewFooter mFooterView;
    private VqsOnScrollCallBack mVqsOnScrollCallBack;

    public CustomListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        ListViewUtil.setOverScrollModeForVersion(this);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Uses super's setter to make the list its own scroll listener, which feeds
        // mTotalItemCount and the idle load-more check.
        super.setOnScrollListener(this);
        mHeaderView = new CustomListViewHeader(context);
        headContentLayout = (RelativeLayout) mHeaderView.findViewById(R.id.vqs_listview_head_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.vqs_listview_header_time);
        addHeaderView(mHeaderView);
        mFooterView = new CustomListViewFooter(context);
        addFooterView(mFooterView);
        mHeaderViewHeight = ConvertUtils.dp2px(getContext(), 48);
        mFooterViewHeight = ConvertUtils.dp2px(getContext(), 60);
    }

    public void setHeadFooter(int val) {
        mFooterView.setBackgroundResource(val);
        mHeaderView.setBackgroundResource(val);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setRefreshTime(String time) {
        mHeaderTimeView.setText("最后更新 : " + time);
    }

    private void updateHeaderHeight(float delta) {
        // Adds the damped delta to the current height; with pull refresh on, the header shows
        // READY above 48 dp and NORMAL at or below it, and setSelection(0) keeps the list at its
        // top while pulling.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh) {
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setState(CustomListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(CustomListViewHeader.STATE_NORMAL);
            }
        }
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Animates from the current height to the 48 dp rest height over 400 ms; for 200 px the
        // delta is 48 dp minus 200. A header already at 0 is left alone.
        mScroller.startScroll(0, height, 0, mHeaderViewHeight - height, SCROLL_DURATION);
        invalidate();
    }

    public void resetVisibleHeaderHeight() {
        // the refresh is over
        mPullRefreshing = false;
        int height = mHeaderView.getVisibleHeight();
        mScrollBack = SCROLLBACK_HEADER;
        // Folds the header fully to 0 over 700 ms; also used after a pull too short to refresh.
        mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION + 300);
        invalidate();
    }


    private void updateFooterHeight(float delta) {
        int height = mFooterView.getVisibleHeight() + (int) delta;
        mFooterView.setVisibleHeight(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getVisibleHeight();
        // Only a footer taller than 60 dp is animated down to 60 dp; a shorter one keeps its
        // height.
        if (bottomMargin > mFooterViewHeight) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, mFooterViewHeight - bottomMargin, SCROLL_DURATION);
        }
    }

    // 加载更多
    public void startLoadMore() {
        if (mVqsOnScrollCallBack != null) {
            mVqsOnScrollCallBack.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the drag when the first row is visible and the header is
                // already open or the finger moves down; otherwise the footer takes it at the last
                // row when open or moving up, with the sign flipped so an upward drag grows it.
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getVisibleHeight() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Covers UP, CANCEL and every other action. A refresh starts on a release while the
            // first row is visible only when the header was pulled past its threshold and no
            // refresh runs; a shorter pull folds the header away.
            default:
                mLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(CustomListViewHeader.STATE_REFRESHING);
                        resetHeaderHeight();
                        if (mVqsOnScrollCallBack != null) {
                            mVqsOnScrollCallBack.onRefresh();
                        }
                    } else if (mPullRefreshing) {
                        resetHeaderHeight();
                    } else {
                        resetVisibleHeaderHeight();
                    }
                }
                // isLastPosition also springs the footer back; a release here loads more at once
                // and marks mPullLoading so the idle state that follows does not load again.
                if (isLastPosition()) {
                    mPullLoading = true;
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * listview的最后位置
     */
    public boolean isLastPosition() {
        // Besides answering, starts the footer spring-back whenever the last row is visible.
        if (getLastVisiblePosition() == mTotalItemCount - 1) {
            resetFooterHeight();
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame copies its current Y into the chosen view's height
        // and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setVisibleHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    public void setVqsOnScrollCallBack(VqsOnScrollCallBack l) {
        mVqsOnScrollCallBack = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // a new drag
            mPullLoading = false;
        } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // A release that already loaded more leaves this to the next drag.
            if (isLastPosition() && !mPullLoading) {
                startLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }

    public CustomListViewFooter getFooterLayout() {
        if (mFooterView == null) {
            mFooterView = new CustomListViewFooter(getContext());
        }
        return mFooterView;
    }

    public CustomListViewHeader getHeadLayout() {
        if (mHeaderView == null) {
            mHeaderView = new CustomListViewHeader(getContext());
        }
        return mHeaderView;
    }

}
