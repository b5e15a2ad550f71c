/*
 * Holds a name plus color and line-width settings, all kept as strings.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class Extension extends JSONBean {
	public String name;
	public String text_color;
	public String body_color;
	public String line_color;
	public String line_width;
}
