/*
 * Keeps one shared ArrayItem. setInstance swaps it only for a non-null instance whose result_data
 * is non-null.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

import java.util.List;

public class ArrayItem extends JSONBean {
	private static ArrayItem instance = new ArrayItem();

	public static ArrayItem getInstance() {
		return instance;
	}

	public List<ViewItem> result_data;
	
	public static void setInstance(ArrayItem ins) {
		if (ins != null && ins.result_data != null) {
			instance = ins;
		}
	}
}
