/*
 * Holds uid, nickname, sex and an access token, all stored as strings.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class UserItem extends JSONBean {

	public String uid;
	public String nickname;
	public String sex;
	public String accesstoken;
	
}
