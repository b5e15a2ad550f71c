/*
 * Holds an address string, a nested content object and a last-update time that starts at zero.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class BaiduAddress extends JSONBean {

	public String address;
	public BaiduAddressContent content;

	public long lastUpdateTime = 0;
}
