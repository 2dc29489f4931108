/*
 * Builds every server endpoint and local storage path once, when the class loads.
 */
package com.sydera.freewifi.constant;

import android.os.Environment;

/**
 * 文件路径与服务器接口地址
 */
public class GlobalURL {
	/** 服务器根地址, 由系统属性 freewifi.server 设置 */
	public static final String SERVER = System.getProperty("freewifi.server", "http://127.0.0.1:8585/");

	/** 下载文件保存路径 */
	public static final String FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeWifi/download/";
	/** 临时目录, 启动时创建, 退出时删除 */
	public static final String FILE_SAVE_PATH_2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeWifi/temp/";

	/**
	 * Every endpoint is joined with SERVER at class load. Setting the freewifi.server property
	 * after GlobalURL has loaded changes none of them.
	 */
	public static final String checkUpdateAndGetNickName = SERVER + "checkupdate";
	public static final String uploadNickNameAndMacAddress = SERVER + "nickname";
	public static final String dianZanLink = SERVER + "dianzan";
	public static final String getCommendListLinkPage = SERVER + "commentlist";
	public static final String getSendCommendInfoLink = SERVER + "sendcomment";
	public static final String shareWifiLink = SERVER + "share";
	public static final String APP_SEARCH_TEXT_URL = SERVER + "search";
	/**
	 * Ends in a slash so that a path segment can be appended directly.
	 */
	public static final String Compilations_CONTENT_URL = SERVER + "compilations/";
	/** 推荐列表, 分页: recommend/1.html */
	public static final String RECOMMEND_LIST_URL = SERVER + "recommend/";
	public static final String BANNER_URL = SERVER + "banner";
	/** 附近分享的热点 */
	public static final String NEARBY_URL = SERVER + "nearby";
}
