/*
 * Static helper hashing text with MD5 into a hex string.
 */
package talbevan.cn.mine.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {
    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String getMD5ofStr(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xff widens the byte to an int from 0 to 255, which %02x prints as exactly
                // two digits, e.g. 10 as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Java platforms, so this wrapping of checked
            // exceptions is not normally reached.
            throw new RuntimeException(e);
        }
    }
}
