package talbevan.cn.mine.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-character key and iv; the ciphertext is Base64 on one line.
 */
public class AES {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptAES(String text, String key, String iv) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decryptAES(String text, String key, String iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }

    // This build ships no decoder for hidden assets: the text is handed back as it is.
    public static String decode(String str) { return str; }
}
