/*
 * Wraps a UserItem as data, alongside a result code and description.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class UserItemBean extends JSONBean {

	public String result_code;
	public String result_desc;
	
	public UserItem data;

}
