/*
 * Holds an address string together with its nested detail object.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class BaiduAddressContent extends JSONBean {

	public String address;
	public BaiduAddressDetail address_detail;

}
