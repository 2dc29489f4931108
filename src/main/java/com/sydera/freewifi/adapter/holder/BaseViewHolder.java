/*
 * Contract for list rows that show download progress: they take progress updates and hand out
 * their progress widget.
 */
package com.sydera.freewifi.adapter.holder;

import com.sydera.freewifi.callback.DownLoadLayoutInterface;

public interface BaseViewHolder {
	void changeProgress(Object... obj);

	void changeDownLoadUrlNull(int progress);

	int getJsonType();

	DownLoadLayoutInterface getCustomProgress();
}
