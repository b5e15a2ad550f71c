/*
 * Holds the service base URL and builds each endpoint by appending a fixed path to it. The base is
 * chosen once, when the class loads: the default, replaced in test-API builds, then replaced by
 * the talbevan.serviceUrl system property when it is set. serviceUrl is a public mutable field
 * read on every call, so assigning it later changes every URL returned afterwards.
 */
package talbevan.cn.mine.http.zk;

import talbevan.cn.mine.application.BuildInfo;

public class UrlManager {
	
	public static String serviceUrl = "http://203.0.113.12:8600/talbevan-show";
	
	static {
		if (BuildInfo.isTestApi()) {
			serviceUrl = "http://203.0.113.51:8000/talbevan-show";
		}
		// The property overrides both earlier values; when it is absent, the current value is
		// kept.
		serviceUrl = System.getProperty("talbevan.serviceUrl", serviceUrl);
	}
	
	public static final String uploadImageUrl() {
		return serviceUrl + "/ws/average";
	}

	public static final String getLoginUrl() {
		return serviceUrl + "/v1/user/login";
	}
	
	public static final String getUserNameVerify() {
		return serviceUrl + "/v1/user/nickname/verify";
	}
	
	public static final String getUserInfoUpdate() {
		return serviceUrl + "/v1/user/info/update";
	}
	
	public static String getMeterial() {
		return serviceUrl + "/v1/material";
	}
	
	public static String getFriend() {
		return serviceUrl + "/v1/user/friend";
	}
	
	public static String addFriend() {
		return serviceUrl + "/v1/user/friend/add";
	}
	
	public static String addFriendAgree() {
		return serviceUrl + "/v1/user/friend/agree";
	}
	
	public static String getPics() {
		return serviceUrl + "/v1/material/pic";
	}
	
	public static String uploadHead() {
		return serviceUrl + "/v1/user/portrait/head";
	}
	public static String uploadBody() {
		return serviceUrl + "/v1/user/portrait";
	}

}
