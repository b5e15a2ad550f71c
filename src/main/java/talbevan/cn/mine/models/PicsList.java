package talbevan.cn.mine.models;

import talbevan.cn.mine.utils.JSONBean;

public class PicsList extends JSONBean {
	public String result_code;
	public String result_desc;
	public PicsListItem data;
	
//	result_code	String	返回码
//	result_desc	String	返回值说明
//	data	JSONObject	pic信息
//	unlock	String	是	材料编号,可用于材质下载
//	material	List<Material>	是	材料列表
//	id	String	是	材料编号
//	data	String	是	材料图片链接
//	locked	String	是	是否锁定:1_cell锁定等级拍摄1张，2_cell锁定等级拍摄2张，其它_不锁定(使用1代表需要拍摄1次)
//	data_thumbnail	String	是	材料缩略图片链接
//	extension	JSONObject	是	扩展参数
//	name	String	否	字体
//	text_color	String	否	字体颜色
//	body_color	String	否	线围绕备颜色
//	line_color	String	否	线的颜色
//	line_width	String	否	线的宽度
	
}
