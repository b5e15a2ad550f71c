/*
 * Plain holder for one image row read by AlbumHelper.
 */
package talbevan.cn.mine.ljphoto;

/**
 * 一张图片：文件路径和修改时间（秒）
 */
public class ImageItem {
	public String imagePath;
	// 修改时间，按它把图片排成最新的在前
	public Long date_modified;

	public String getImagePath() {
		return imagePath;
	}
}
