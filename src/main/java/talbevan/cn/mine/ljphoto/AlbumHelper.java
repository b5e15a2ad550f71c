/*
 * Lazily created singleton that queries external MediaStore images and groups them by bucket id
 * into ImageBucket objects, caching the grouping until a refresh is asked for. init() must supply
 * the ContentResolver before the first getImagesBucketList call.
 */
package talbevan.cn.mine.ljphoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从 MediaStore 读出设备上的图片，按所在文件夹（bucket）分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	// bucket id -> 文件夹，保持第一次出现的顺序
	private LinkedHashMap<String, ImageBucket> bucketList;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	private void buildImagesBucketList() {
		// The map is replaced before querying, so a null cursor leaves an empty list rather than
		// the previous one.
		bucketList = new LinkedHashMap<>();
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA,
				Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_MODIFIED}, null, null, null);
		if (cur == null) {
			return;
		}
		// The first row of a bucket supplies its display name; count is raised with every added
		// item and so equals the list's size.
		while (cur.moveToNext()) {
			String bucketId = cur.getString(cur.getColumnIndex(Media.BUCKET_ID));
			ImageBucket bucket = bucketList.get(bucketId);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cur.getString(cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
				bucket.imageList = new ArrayList<>();
				bucketList.put(bucketId, bucket);
			}
			ImageItem item = new ImageItem();
			item.imagePath = cur.getString(cur.getColumnIndex(Media.DATA));
			item.date_modified = cur.getLong(cur.getColumnIndex(Media.DATE_MODIFIED));
			bucket.imageList.add(item);
			bucket.count++;
		}
		cur.close();
	}

	/**
	 * refresh 为 true 或还没读过时重新查询；返回新的列表，调用者可随意改动它
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList == null) {
			buildImagesBucketList();
		}
		// The values are copied in first-seen order, so changing the returned list leaves the
		// cache untouched.
		return new ArrayList<>(bucketList.values());
	}
}
