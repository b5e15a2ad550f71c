/*
 * Orders "name=value" strings by the name part alone, comparing one character at a time, so that
 * HttpUnit can sort its parameters before signing them.
 */
package talbevan.cn.mine.http.zk;

import java.util.Comparator;

/*
 * 按参数名的字典顺序比较 "name=value" 形式的字符串，用于生成签名前的参数排序
 */
public class DictionaryComparator implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {

		// 消除后面"="的影响
		int nlpos = str1.indexOf('=');
		if (nlpos > 0) {
			str1 = str1.substring(0, nlpos);
		}
		nlpos = str2.indexOf('=');
		if (nlpos > 0) {
			str2 = str2.substring(0, nlpos);
		}
		int n = 0;
		int l = 0;
		if (str1.length() > str2.length()) {
			l = str1.length();
		} else {
			l = str2.length();
		}
		// When one name is a prefix of the other, the shorter name sorts first. For "ab" and "a",
		// index 1 exists only in "ab", so the result is 'b' (98), which is positive. Equal names
		// return 0.
		for (int i = 0; i < l; i++) {
			if (i < str1.length() && i < str2.length()) {
				n = (int) str1.charAt(i) - (int) str2.charAt(i);
			} else if (i < str1.length()) {
				n = (int) str1.charAt(i);
			} else if (i < str2.length()) {
				n = -(int) str2.charAt(i);
			}
			if (n == 0) {
				continue;
			} else {
				break;
			}
		}
		return n;
	}
}
