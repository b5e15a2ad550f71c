/*
 * Holds a pair of float x and y values, both starting at zero.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class Disdance extends JSONBean {
	public float xdis;
	public float ydis;
}
