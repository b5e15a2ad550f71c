package talbevan.cn.mine.ljphoto;

import java.util.List;

/** 
 * 封装图片文件夹 
 */
public class ImageBucket {
	//图片数量
	public int count = 0;
	//图片文件夹名称
	public String bucketName;
	//图片文件夹中的图片
	public List<ImageItem> imageList;
}
