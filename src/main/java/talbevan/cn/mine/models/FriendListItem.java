/*
 * Holds friend fields as strings, including image URLs, plus an isClick flag that starts false.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class FriendListItem extends JSONBean {
	public String friend_id;
	public String nickname;
	public String sex;
	public boolean isClick = false;
	public String is_friend;
	public String head_img_url;
	public String body_img_url;
}
