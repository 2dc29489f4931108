package com.sydera.freewifi.callback;

import com.sydera.freewifi.adapter.holder.BaseViewHolder;

/**
 * 刷新下载列表
 */
public interface DownLoadLayoutInterface {
	/**
	 * Implemented by a download progress bar; a row holder registers itself with setOnClick.
	 */
	void refeash();

	void mainRefeash();

	void setOnClick(BaseViewHolder baseViewHolder);

	void setStopProgress(int getAppID, int downloadState);

	void setProgresValueAndText(int AppID,int progres);

	void setPrepareDown(int getAppID);

	void updateText(int state);
}
