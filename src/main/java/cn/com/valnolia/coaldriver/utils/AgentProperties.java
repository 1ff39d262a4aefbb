package cn.com.valnolia.coaldriver.utils;

/**
 * 服务器地址
 */
public class AgentProperties {
	/**
	 * Server root, without a trailing slash: the system property "coaldriver.host" when set, else
	 * the local server.
	 */
	public static final String SERVICE_HOST_IP = System.getProperty("coaldriver.host", "http://127.0.0.1:8080");

	/** 资讯详情页面（后接资讯ID） */
	public static final String NEWS_URL_PREFIX = SERVICE_HOST_IP + "/coalboss/Webview/news?id=";

	/** 话题分享页面（后接分享ID） */
	public static final String FORUM_URL_PREFIX = SERVICE_HOST_IP + "/coalboss/Webview/thread?id=";
}
