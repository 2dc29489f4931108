/*
 * Wraps an inflated footer layout in an outer RelativeLayout so the inner layout's height can be
 * changed to grow and shrink the footer. CustomListView resizes it through setVisibleHeight and
 * reads it back with getVisibleHeight while the user drags. finishView and showLoadView switch the
 * title, padding and progress bar for the finished and loading looks.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.utils.ConvertUtils;

/**
 * 自定义listViewFooter
 *
 */
public class CustomListViewFooter extends RelativeLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    private RelativeLayout footerLayout;

    public CustomListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public void finishView() {
        if (footerLayout != null) {
            //设置padding
            footerLayout.setPadding(0, 16, 0, 16);
            //获取标题以及设置数据
            TextView footerTitleTV = (TextView) footerLayout.findViewById(R.id.vqs_listview_footer_title);
            // Shows a fixed completion title at 18 sp, with the progress bar hidden below.
            footerTitleTV.setText("数据加载完成");
            footerTitleTV.setTextSize(18);
            //获取footer的进度条
            footerLayout.findViewById(R.id.vqs_footer_progressbar).setVisibility(View.GONE);
        }
    }

    public void showLoadView() {
        if (footerLayout != null) {
            // Top and bottom padding both equal the window width and the title is cleared, so only
            // empty space shows.
            footerLayout.setPadding(0, FreeWifiApplication.getWindowWidth(), 0, FreeWifiApplication.getWindowWidth());
            TextView footerTitleTV = (TextView) footerLayout.findViewById(R.id.vqs_listview_footer_title);
            footerTitleTV.setText("");
            footerTitleTV.setTextSize(18);
            //获取footer的进度条
            footerLayout.findViewById(R.id.vqs_footer_progressbar).setVisibility(View.GONE);
        }
    }

    public void setVisibleHeight(int height) {
        // Requests above a third of the window height are ignored and keep the current height,
        // while negatives become 0; with a 1920 px window, 700 px is dropped and -5 becomes 0.
        int maxHeight = FreeWifiApplication.getWindowHeight() / 3;
        if (height <= maxHeight) {
            if (height < 0) {
                height = 0;
            }
            // Only the inner layout is resized, using the RelativeLayout params set in initView.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerLayout.getLayoutParams();
            if (lp != null) {
                lp.height = height;
            }
            footerLayout.setLayoutParams(lp);
        }
    }

    /**
     * Returns the height from the last layout, so it lags behind setVisibleHeight until the next
     * layout pass.
     */
    public int getVisibleHeight() {
        return footerLayout.getHeight();
    }

    public void hide() {
        // hide and show change only the inner layout, so the outer wrapper stays in the list.
        footerLayout.setVisibility(View.GONE);
    }

    public void show() {
        footerLayout.setVisibility(View.VISIBLE);
    }


    private void initView(Context context) {
        // Inflated without a parent, so the layout's own root params are not applied and the
        // params below are set by hand.
        footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_listview_footer, null);
        // 60 dp matches the footer rest height that CustomListView springs back to. These
        // RelativeLayout params are the ones setVisibleHeight casts and changes.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(context, 60));
        footerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerLayout.setLayoutParams(params);
        addView(footerLayout);
    }

}
