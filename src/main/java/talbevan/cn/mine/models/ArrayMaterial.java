/*
 * Public-field holder pairing a result code and description with a MaterialItem list.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

import java.util.List;

public class ArrayMaterial extends JSONBean {
	public String result_code;
	public String result_desc;
	public List<MaterialItem> data;
	
}
