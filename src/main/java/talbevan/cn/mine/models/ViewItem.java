/*
 * Holds a PointItem list, a start position and a name as strings, stroke and fill settings, and
 * numeric width, opacity and closure values.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

import java.util.List;

public class ViewItem extends JSONBean {
	public List<PointItem> items;
	public String startx;
	public String starty;
	public String objname;
	public String stroke;
	public double stroke_width;
	public double fill_opacity;
	public String fill;
	public int isclose;//1 闭合曲线， 0 非闭合曲线
}
