/*
 * Fragment that gives nested content the same base frame: onCreateView inflates activity_base and
 * keeps its frame layout, and subclasses place their content into that frame with
 * setBaseContextView. pagerID starts at 1.
 */
package com.sydera.freewifi.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydera.freewifi.R;

/**
 * 
 * 嵌套base activity 使用<BR>
 */
public class BaseFragment extends Fragment{

    private View layout;

    private FrameLayout frameLayout;
	
	protected int pagerID = 1;

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root is not attached here and is returned to the
        // fragment manager instead.
        layout = inflater.inflate(R.layout.activity_base, null);
        frameLayout = (FrameLayout) layout.findViewById(R.id.activity_base_frame_layout);
        return layout;
    }  
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    //设置内容布局
    public void setBaseContextView(View view) {
        FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each call adds another child that fills the whole frame, and earlier views stay
        // underneath.
        frameLayout.addView(view, parames);
    }
}
