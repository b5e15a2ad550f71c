/*
 * Process-wide singleton string cache on Glide's DiskLruCache in FilePathManager.tmpPath, capped
 * at 100 MiB with one value per key. put encrypts each value with AES under a fresh random IV and
 * stores "iv:ciphertext"; get splits off the prefix and decrypts; lastModified gives the entry
 * file's modification time for age checks. The DiskLruCache is opened lazily and reopened after
 * clear. Errors are logged and swallowed, and lastModified returns 0 on a miss or error.
 */
package talbevan.cn.mine.http.utils;

import com.bumptech.glide.disklrucache.DiskLruCache;

import talbevan.cn.mine.security.AES;
import talbevan.cn.mine.utils.F;
import talbevan.cn.mine.utils.FilePathManager;

import java.io.File;
import java.security.SecureRandom;

/**
 *@Classname:UrlDiskLruCache
 *@Description: DiskLruCache
 **/

public class UrlDiskLruCache {
    private static final int CACHE_VERVISION =1;
    private static final int MAX_DISK_CACHE_SIZE=100*1024*1024;
    /**
     * IV length in hex characters; newIv produces it and get uses it to find the ':' separator.
     */
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();
    private DiskLruCache cache;

    private static UrlDiskLruCache instance;

    private UrlDiskLruCache(){}

    public static synchronized UrlDiskLruCache getInstance(){
        if(instance==null)
            instance=new UrlDiskLruCache();
        return instance;
    }

    /**
     * If opening fails, cache stays null and callers hit an exception inside their own try, which
     * they log.
     */
    private synchronized DiskLruCache getCache(){
        if(cache==null){
            File dir=new File(FilePathManager.tmpPath);
            if(!dir.exists()){
                dir.mkdirs();
            }
        try {
            cache= DiskLruCache.open(dir,CACHE_VERVISION,1,MAX_DISK_CACHE_SIZE);
        } catch (Exception e) {
            F.out(e);
        }
        }
        return cache;
    }

    /**
     * delete closes the cache and removes its stored values; resetDiskCache nulls the field so the
     * next call reopens it.
     */
    public void clear() {
        try {
            getCache().delete();
            resetDiskCache();
        } catch (Exception e) {
            F.out(e);
        }
    }

    private synchronized void resetDiskCache() {
        cache = null;
    }

    public void put(String key,String value){
        try {
            // edit returns null while another edit of the same key is open, and the value is then
            // skipped.
            DiskLruCache.Editor editor = getCache().edit(key);
            if (editor != null) {
                try {
                    String iv = newIv();
                    value = iv + ":" + AES.encryptAES(value,"AES_KEY_16_CHARS",iv);
                    editor.set(0,value);
                    editor.commit();
                } finally {
                    // Releases the entry if set or commit threw before committing.
                    editor.abortUnlessCommitted();
                }
            }
        } catch (Exception e) {
            F.out(e);
        }
    }

    public String get(String key){
        String value = null;
        try {
            DiskLruCache.Value v = getCache().get(key);
            if(v!=null){
                value = v.getString(0);
                String iv = "AES_IV_16_CHARS_";
                // A ':' at index 16 marks a stored IV prefix; otherwise the whole value is
                // decrypted with the default IV.
                if (value != null && value.length() > IV_LENGTH && value.charAt(IV_LENGTH) == ':') {
                    iv = value.substring(0, IV_LENGTH);
                    value = value.substring(IV_LENGTH + 1);
                }
                value = AES.decryptAES(value,"AES_KEY_16_CHARS",iv);
            }
        } catch (Exception e) {
            F.out(e);
        }
        return value;
    }

    /**
     * Encodes 8 random bytes as 16 lowercase hex characters; & 0xff turns byte -1 into "ff" rather
     * than a negative value.
     */
    private static String newIv() {
        byte[] bytes = new byte[IV_LENGTH / 2];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(IV_LENGTH);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public long lastModified(String key){
        long last = 0;
        try {
            DiskLruCache.Value v = getCache().get(key);
            if(v!=null){
                // The entry file's modification time, in milliseconds, is what GetRunnable
                // compares against expire_time.
                last = v.getFile(0).lastModified();
            }
        } catch (Exception e) {
            F.out(e);
        }
        return last;
    }
}
