/*
 * Holds one download task: its URL, file name and save path, state, progress and byte counts,
 * which FileDownRunnable and DownStateUtils read and update. Fields marked @DatabaseField are
 * stored by ORMLite; speed and downThread are not, so they live only in memory.
 */
package com.selrafen;

import com.j256.ormlite.field.DatabaseField;

/**
 * 文件描述:下载任务实体
 */

public class DownloadTaskInfo {
    protected long speed; //downLoad speed

    private DownLoadThread downThread;

    @DatabaseField
    protected String downUrl; //down url
    @DatabaseField
    protected String fileName;  //filename
    /**
     * Holds a DownState value(), converted back with DownState.valueOf before each switch on it.
     */
    @DatabaseField
    protected int downLoadState;
    @DatabaseField
    protected String fileSavePath; //down save path
    /**
     * Set to 100 when the saved file already matches downTotalSize.
     */
    @DatabaseField
    protected int progress;
    /**
     * Updated to the save file's length after every buffer that FileDownRunnable.saveFile writes.
     */
    @DatabaseField
    protected long haveDownSize; //has down data data
    /**
     * A value of 0 or less makes FileDownRunnable ask the server for the length before
     * downloading; a positive value skips that request.
     */
    @DatabaseField
    protected long downTotalSize;//down total data

    /**
     * A value of 1 makes DownStateUtils show the install text; a value of 2 makes FileDownRunnable
     * request everything from the resume point in one open-ended range.
     */
    @DatabaseField
    protected int downClassType;

    public int getDownClassType() {
        return downClassType;
    }

    public void setDownClassType(int downClassType) {
        this.downClassType = downClassType;
    }

    public DownLoadThread getDownThread() {
        return downThread;
    }

    public void setDownThread(DownLoadThread downThread) {
        this.downThread = downThread;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getHaveDownSize() {
        return haveDownSize;
    }

    public void setHaveDownSize(long haveDownSize) {
        this.haveDownSize = haveDownSize;
    }

    public long getDownTotalSize() {
        return downTotalSize;
    }

    public void setDownTotalSize(long downTotalSize) {
        this.downTotalSize = downTotalSize;
    }

}
