/*
 * Declares download callbacks for start, loading, failure and success, plus an untyped user tag.
 */
package com.selrafen;

import com.sydera.freewifi.entity.VqsAppInfo;

public interface DownLoadInterface {
    public Object getUserTag();
    
    public void setUserTag(Object userTag);

    public void onStart(); // 下载开始

    public void onLoading(Object... values);

    public void onFailure(Object... values);

    public void onSuccess(VqsAppInfo info);
    
}
