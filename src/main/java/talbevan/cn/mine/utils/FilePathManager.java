/*
 * Builds external-storage paths: a fixed app root with subfolders, a download folder with its own
 * subfolders, and picture paths named by the current millisecond time. All static fields are
 * computed once, at class load, from Environment.getExternalStorageDirectory(). Getters that need
 * a folder call mkdirs before returning the path.
 */
package talbevan.cn.mine.utils;

import android.os.Environment;

import talbevan.cn.mine.security.MD5;

import java.io.File;

/**
 * 文件夹管理类
 */
public class FilePathManager {
	public static String appRoot = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.erdo.android.FJDXCartoon/icartoon/";

	public static String oldAppRoot = Environment.getExternalStorageDirectory() + "/icartoon/";

	public static String tmpPath = appRoot + "tmp/";
	public static String logPath = appRoot + "behavior/";
	public static String mmsdataPath = appRoot + "mmsdata/";
	public static String picPath = appRoot + "pic/";
	public static String dataPath = appRoot + "data/";
	public static String coverPath = appRoot + "cover/";
	public static String backupPath = appRoot + "download/";
	public static String comicCache = appRoot + "comic_cache/";

	/**
	 * These are built from backupPath, so they nest under the download folder.
	 */
	public static String downloadCover = backupPath + "cover/";
	public static String videoCache = backupPath + "video/";
	public static String vrvideoCache = backupPath + "vrvideo/";
	public static String faceResourceCache = backupPath + "face/";
	
	public static String facePath = Environment.getExternalStorageDirectory() + "/DCIM/mine/";
	public static String deviceUniqueCode = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.erdo.android.FJDXCartoon/unique_code.txt";

	/**
	 * Makes sure the cover folder exists, ignoring the result of mkdirs, then appends sourceID
	 * unchanged.
	 */
	public static String getDownloadCover(String sourceID) {
		File f = new File(downloadCover);
		if (!f.exists()) {
			f.mkdirs();
		}
		return downloadCover + sourceID;
	}

	/**
	 * Drops everything from the last '?' onward, so one image requested with different query
	 * strings maps to one file. The remainder is hashed with MD5 and stored as a .jpg under
	 * picPath.
	 */
	public static String getCoverCacheFilePath(String url) {
		String fileName = url;

		if (fileName != null && fileName.contains("?")) {
			fileName = fileName.substring(0, fileName.lastIndexOf("?"));
		}

		fileName = MD5.getMD5ofStr(fileName);
		File file = new File(picPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		return picPath + fileName + ".jpg";
	}
	
	/**
	 * The name comes from currentTimeMillis, so two calls in the same millisecond return the same
	 * path; no folder is created here.
	 */
	public static String getCameraFilePath() {
		return Environment.getExternalStorageDirectory().toString() + "/" + System.currentTimeMillis() + ".jpg";
	}
	
	public static String getPicSavePath() {
		return Environment.getExternalStorageDirectory().toString() + "/DCIM/icartoon/"
				+ System.currentTimeMillis() + ".jpg";
	} 
	
	/**
	 * Returns the same folder used by getPicSavePath, without a trailing slash.
	 */
	public static String getPicSaveDic() {
		return Environment.getExternalStorageDirectory().toString() + "/DCIM/icartoon";
	} 

}
