/*
 * Lists the download and media lifecycle states, each with a fixed integer code that task objects
 * store through setDownLoadState.
 */
package com.selrafen;

public enum DownState {
    /**
     * 初始化
     */
    INIT(0),
    /**
     * 下载中
     */
    RUNNING(1),
    /**
     * 等待下载
     */
    WAITING(2),
    /**
     * 暂停下载
     */
    PAUSE(3),
    /**
     * 下载成功
     */
    SUCCESS(4),
    /**
     * 下载失败
     */
    FAILURE(5),
    /**
     * 更新中
     */
    UPDATE(6),
    /**
     * 打开
     */
    OPEN(7),
    /**
     * 安装中
     */
    INSTALL_RUNNING(8),
    /**
     * 检查文件是否有效
     */
    CHECK_FILE(9),
    /**
     * 音频下载成功
     */
    MUSIC_DOWN_SUCCESS(10),

    /**
     * 音频播放
     */
    MUSIC_PLAYING(11),
    /**
     * 音频暂停
     */
    MUSIC_PAUSE(12),
    /**
     * 视频下载成功
     */
    VIDEO_DOWN_SUCCESS(13),
    /**
     * 视频播放
     */
    VIDEO_PLAYING(14),
    /**
     * 视频暂停
     */
    VIDEO_PAUSE(15);
    /**
     * Codes must stay unique and match the switch in valueOf, because tasks hold these numbers
     * rather than the enum itself.
     */
    private int value = 0;

    private DownState(int value) {
        this.value = value;
    }

    /**
     * 根据数值返回状态, 未知数值返回 FAILURE
     */
    public static DownState valueOf(int value) {
        switch (value) {
        case 0:
            return INIT;
        case 1:
            return RUNNING;
        case 2:
            return WAITING;
        case 3:
            return PAUSE;
        case 4:
            return SUCCESS;
        case 5:
            return FAILURE;
        case 6:
            return UPDATE;
        case 7:
            return OPEN;
        case 8:
            return INSTALL_RUNNING;
        case 9:
            return CHECK_FILE;
        case 10:
            return MUSIC_DOWN_SUCCESS;
        case 11:
            return MUSIC_PLAYING;
        case 12:
            return MUSIC_PAUSE;
        case 13:
            return VIDEO_DOWN_SUCCESS;
        case 14:
            return VIDEO_PLAYING;
        case 15:
            return VIDEO_PAUSE;
        default:
            return FAILURE;
        }
    }

    /**
     * Returns the code that callers pass to setDownLoadState.
     */
    public int value() {
        return this.value;
    }
}
