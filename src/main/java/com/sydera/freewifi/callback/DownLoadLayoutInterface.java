/*
 * Operations that a download progress widget offers its row: refresh, bind the row that owns it,
 * and show stop, progress, preparing or status text by string resource.
 */
package com.sydera.freewifi.callback;

import com.sydera.freewifi.adapter.holder.BaseViewHolder;

/**
 * 刷新下载列表
 */
public interface DownLoadLayoutInterface {
	void refresh();

	void mainRefresh();

	void setOnClick(BaseViewHolder baseViewHolder);

	void setStopProgress(int textRes, int visible);

	void setProgresValueAndText(int value, int textRes);

	void setPrepareDown(int textRes);

	void updateText(int textRes);
}
