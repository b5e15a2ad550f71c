/*
 * Holds six string address parts, from city code down to street number.
 */
package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class BaiduAddressDetail extends JSONBean {

	public String city_code;
	public String city;
	public String district;
	public String province;
	public String street;
	public String street_number;

}
