/*
 * Binds a compilation entry to a row: loads its icon from the network over a default image and
 * either shows or hides its title, depending on a type value.
 */
package com.sydera.freewifi.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.ConvertUtils;
import com.sydera.freewifi.utils.ImageUtils;
import com.sydera.freewifi.utils.ViewUtils;

public class CompilationsViewHolder {
	private ImageView iv;
	private TextView tv;

	public CompilationsViewHolder(View view) {
		iv = ViewUtils.find(view, R.id.compilations_iv);
		tv = ViewUtils.find(view, R.id.compilations_item_TitleTv);
	}

	public void update(VqsAppInfo app, int type) {
		if (app != null) {
			ImageUtils.setNetImage(R.drawable.vqs_compilations_def_icon,
					app.getIcon(), iv);
			// Type 0 hides the title and pads the icon 10dp on the left and right; any other type
			// sets the title text. A null app leaves the row as it was.
			if (type == 0) {
				ViewUtils.setVisibility(View.GONE, tv);
				iv.setPadding(ConvertUtils.dp2px(iv.getContext(), 10.0F), 0,
						ConvertUtils.dp2px(iv.getContext(), 10.0F), 0);
			} else {
				tv.setText(app.getTitle());
			}
		}
	}
}
