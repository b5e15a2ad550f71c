package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class UserDetailItem extends JSONBean{
	public String hair ;//	头发 	1	String	是	视觉编号,默认为空则表示没有
	public String up ;//	上衣 	2	String	是	视觉编号,默认为空则表示没有
	public String down ;//	下装 	3	String	是	视觉编号,默认为空则表示没有
	public String shoes ;//	鞋子 	4	String	是	视觉编号,默认为空则表示没有
	public String accessory ;//	配饰 	5	String	是	视觉编号,默认为空则表示没有
	public String glasses ;//	眼镜 	6	String	是	视觉编号,默认为空则表示没有
}
