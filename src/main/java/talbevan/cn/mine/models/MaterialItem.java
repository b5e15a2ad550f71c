/*
 * Holds an id, two ArrayItem objects and an isClick flag that starts false.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class MaterialItem extends JSONBean {
	public String id;
	public ArrayItem data;
	public ArrayItem data_thumbnail;
	
	public boolean isClick = false;
}
