/*
 * Collects string request parameters in insertion order and signs them. createSig first drops any
 * old sign entry. It then sorts the name=value strings by name with DictionaryComparator, joins
 * them with '&', appends a key term, hashes the result with MD5 and adds it as a sign parameter.
 * getPostList and toRequestParams both sign before handing out the list. getGetStr only encodes
 * what is already in the list, so its output holds a sign only after one of those two calls.
 */
package talbevan.cn.mine.http.zk;

import android.net.Uri;

import com.loopj.android.http.RequestParams;

import talbevan.cn.mine.security.MD5;
import talbevan.cn.mine.utils.F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUnit {

	private String appId = null;
	private String appKey = null;

	private ArrayList<NameValuePair> postList = new ArrayList<NameValuePair>();

	/**
	 * params for post
	 */
	public void put(String key, String value) {
		// Null values are dropped, so they are neither sent nor signed. Duplicate keys are kept as
		// separate entries.
		if (value != null) {
			NameValuePair data = new BasicNameValuePair(key, value);
			postList.add(data);
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/**
	 * 添加验证信息
	 */
	private void createSig() {
		// If the old sign were not removed, it would be hashed into the new sign and sent twice.
		clearSig();

		// 准备字符串列表
		ArrayList<String> sigList = new ArrayList<String>(postList.size());

		// 拼接需要加密的字符串
		int i = 0;
		for (i = 0; i < postList.size(); i++) {
			NameValuePair pair = postList.get(i);
			sigList.add(pair.getName() + "=" + pair.getValue());
		}

		// 字典排序
		Comparator<String> comparator = new DictionaryComparator();
		// For example, adding b=2 and then a=1 sorts them to a=1, b=2, which gives "a=1&b=2&"
		// followed by the key term before hashing. Entries with equal names keep their insertion
		// order because Collections.sort is stable.
		Collections.sort(sigList, comparator);

		// 拼接
		String sign = "";
		for (i = 0; i < sigList.size(); i++) {
			sign += sigList.get(i) + "&";
		}

		sign += "key=YOUR_SIGN_KEY";

		// md5加密
		sign = MD5.getMD5ofStr(sign);
		F.out("sign=" + sign);
		postList.add(new BasicNameValuePair("sign", sign));
	}

	public void setApp(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	private void clearSig() {
		// 查找sign
		for (int i = 0; i < postList.size(); i++) {
			if (postList.get(i).getName().equalsIgnoreCase("sign")) {
				// 找到sign
				postList.remove(i);
				break;
			}
		}
	}

	public String getGetStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < postList.size(); i++) {
			sb.append(postList.get(i).getName());
			sb.append('=');
			// Only the values are URI-encoded; names are written exactly as given.
			sb.append(Uri.encode(postList.get(i).getValue()));
			if (i + 1 != postList.size()) {
				sb.append('&');
			}
		}
		return sb.toString();
	}

	public ArrayList<NameValuePair> getPostList() {
		createSig();
		return postList;
	}

	public RequestParams toRequestParams() {
		this.createSig();
		RequestParams mRequestParams = new RequestParams();
		if (postList != null) {
			for (int i = 0; i < postList.size(); i++) {
				mRequestParams.add(postList.get(i).getName(), postList.get(i).getValue());
			}
		}
		return mRequestParams;
	}

}
