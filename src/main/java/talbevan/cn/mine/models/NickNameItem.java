/*
 * Holds the single exists field as text, so callers compare strings rather than booleans.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class NickNameItem extends JSONBean {
	public String exists;

	//"exists":"true"  exists代表存在，true表示存在，false表示不存在
}
