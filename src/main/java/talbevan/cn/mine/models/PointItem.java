/*
 * Holds three coordinate pairs, x1/y1, x2/y2 and endx/endy, all stored as strings.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class PointItem extends JSONBean {
	public String x1;
	public String y1;
	public String x2;
	public String y2;
	public String endx;
	public String endy;
}
