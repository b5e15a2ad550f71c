/*
 * Holds material fields as strings plus a nested Extension, with an isClick flag that starts
 * false.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class Material extends JSONBean {
	public String id;
	public String data;
	public String locked;
	public String data_thumbnail;
	public Extension extension;
	public String data_foreground;

	public boolean isClick = false;
}
