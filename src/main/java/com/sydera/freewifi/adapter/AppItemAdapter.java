/*
 * Adapts a list of VqsAppInfo to two row layouts: app rows bound through AppItemViewHolder and
 * compilation rows bound through CompilationsViewHolder. Every row click records a statistics
 * event named by the labelRes string, and compilation rows also open CompilationsContentActivity.
 * The list passed to the constructor is kept, not copied, so whoever fills it changes what the
 * adapter shows.
 */
package com.sydera.freewifi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.CompilationsContentActivity;
import com.sydera.freewifi.adapter.holder.AppItemViewHolder;
import com.sydera.freewifi.adapter.holder.CompilationsViewHolder;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.StatisticsUtils;
import com.sydera.freewifi.view.CustomListView;

import java.util.LinkedList;

/**
 * 应用列表: itemType 0 为应用, 其它为精选合集
 */
public class AppItemAdapter extends VqsBaseAdapter<VqsAppInfo> {
	private final Context context;
	private final CustomListView listView;
	private final int labelRes;

	public AppItemAdapter(Context context, LinkedList<VqsAppInfo> list, CustomListView listView, int labelRes) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.labelRes = labelRes;
	}

	/**
	 * Two view types let the list recycle an app row only into an app row, so the tag casts below
	 * always match. getItemViewType must stay within 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getItemType() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VqsAppInfo app = getItem(position);
		if (getItemViewType(position) == 0) {
			AppItemViewHolder holder;
			if (convertView == null) {
				// Inflating against listView with attachToRoot false gives the row the list's
				// layout params without adding it to the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.vqs_home_app_item, listView, false);
				holder = new AppItemViewHolder(context, convertView);
				convertView.setTag(holder);
			} else {
				holder = (AppItemViewHolder) convertView.getTag();
			}
			holder.update(app);
			// The listener is replaced on every bind because the row may have been recycled from
			// another item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsUtils.function(context, context.getString(labelRes));
				}
			});
		} else {
			CompilationsViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.compilations_item_layout, listView, false);
				holder = new CompilationsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CompilationsViewHolder) convertView.getTag();
			}
			holder.update(app, 1);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsUtils.function(context, context.getString(labelRes));
					Intent intent = new Intent(context, CompilationsContentActivity.class);
					// The item itself goes under "app" and its title under "ClassName".
					intent.putExtra("app", app);
					intent.putExtra("ClassName", app.getTitle());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
