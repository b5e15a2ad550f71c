/*
 * Holds an unlock string together with a list of Material entries.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

import java.util.List;

public class PicsListItem extends JSONBean {
	public String unlock;
	public List<Material> material;
}
