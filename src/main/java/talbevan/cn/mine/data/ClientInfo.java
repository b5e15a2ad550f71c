/*
 * Holds static client identity: appId, key and promotionId parsed from an AES-decoded assets file,
 * plus a User-Agent string built lazily from OS version, screen size, model and app version.
 * loadAppIdAndKey must run before the id fields are read or they stay null, and getUA relies on
 * BaseApplication.getInstance already being set.
 */
package talbevan.cn.mine.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import talbevan.cn.mine.BuildConfig;
import talbevan.cn.mine.application.BaseApplication;
import talbevan.cn.mine.security.AES;
import talbevan.cn.mine.utils.F;

import java.io.InputStream;

public class ClientInfo {
    public static String appId = null;
    public static String key = null;
    public static String UA = null;
    private static String promotionId = null;

    public static void loadAppIdAndKey(Context act) {

        try {
            InputStream input = act.getAssets().open("info.txt");
            // The buffer is sized from available() and filled by a single read call.
            byte[] buf = new byte[input.available()];
            input.read(buf);
            String str = new String(buf);

            // The decoded text is split on ';' into appId, key and promotionId in that order, and
            // fields with no matching part keep their earlier value. Example: "a;b" sets appId to
            // "a" and key to "b" and leaves promotionId unchanged.
            String[] infos = AES.decode(str).split(";");
            if (infos.length >= 1) {
                appId = infos[0];
            }
            if (infos.length >= 2) {
                key = infos[1];
            }
            if (infos.length >= 3) {
                promotionId = infos[2];
            }
            input.close();
        } catch (Exception e) {
            // Any exception, including a missing asset, leaves all three fields as they were.
            F.out(e);
        }

        if (BuildConfig.DEBUG) {
            F.out("AppId=" + appId);
            // Only whether a key was loaded is printed, never its value.
            F.out("key=" + (key != null ? "***" : null));
            F.out("promotionId=" + promotionId);
        }
    }

    public static String getPromotionId() {
        return promotionId;
    }

    public static String getUA() {
        // Built once and cached in the static field, so later calls return the same string without
        // reading the version or screen size again.
        if (UA == null) {
            UA = createUserAgent();
            if (BuildConfig.DEBUG) {
                F.out("UA=" + UA);
            }

            // If the built string is blank, it is replaced by a fallback with fixed version "1.0"
            // and resolution 480*800.
            if (UA.trim().length() == 0) {
                String systemVersion = Build.VERSION.RELEASE;
                if (systemVersion == null || systemVersion.equals("")) {
                    systemVersion = "default";
                }
                systemVersion = "Android/" + systemVersion;

                String version = "1.0";
                UA = "Client(ERDO/" + version + ";" + systemVersion + ";480*800;ffcs888;)";
                return UA;
            }
        }
        F.out("UA==" + UA);
        return UA;
    }

    private static String createUserAgent() {
        String systemVersion = Build.VERSION.RELEASE;
        if (systemVersion == null || systemVersion.equals("")) {
            systemVersion = "default";
        }
        systemVersion = "Android/" + systemVersion;

        String model = Build.MODEL;
        if (model == null || model.equals("")) {
            model = "unknown";
        }

        // Called with the application instance before F.SCREENWIDTH and F.SCREENHEIGHT are read
        // below.
        F.displaySize(BaseApplication.getInstance());

        String version = "1.0.0";
        PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            F.out(e);
        }

        // Example: version 2.3.1 on Android 9, a 1080*1920 screen and model X1 give
        // "Client(ERDO/2.3.1;Android/9;1080*1920;X1;)".
        String UA = "Client(ERDO/" + version + ";" + systemVersion + ";" + F.SCREENWIDTH + "*" + F.SCREENHEIGHT + ";" + model + ";)";
        return UA;
    }
}
