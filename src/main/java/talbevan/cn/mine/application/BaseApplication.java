/*
 * Application class that stores itself as a static singleton on the first onCreate, turns on
 * StrictMode in debug builds, and offers helpers for the manifest meta-data bundle and for
 * checking whether its own process is in the foreground. Activities of type BaseActivity report
 * lifecycle events here: resume sets the static isForeground flag, create calls register, and exit
 * calls unregister. getInstance returns null until onCreate has run init, so callers such as
 * BuildInfo and ClientInfo depend on that order.
 */
package talbevan.cn.mine.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import talbevan.cn.mine.BuildConfig;
import talbevan.cn.mine.utils.F;

import java.util.List;

public class BaseApplication extends MultiDexApplication {
    /**
     * Set true by onActivityResume; nothing in this class sets it back to false.
     */
    public static boolean isForeground = false;
    public static boolean miguSoLoaded = false;
    public String currentTAB = null;
    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    /**
     * Looks for a running process named exactly as the package with foreground importance; a null
     * process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Guards init so sInstance is assigned only once even if onCreate runs again on the same
     * instance.
     */
    private volatile boolean mInit = false;

    @Override
    public void onCreate() {
        Log.d("xxx", "BaseApplication onCreate start SDK:" + Build.VERSION.SDK_INT);
        // Points the main thread's context class loader at the app's class loader before any other
        // startup work.
        Thread.currentThread().setContextClassLoader(getClassLoader());
        // StrictMode is installed before super.onCreate so that violations during the rest of
        // startup are reported.
        if (BuildConfig.DEBUG) {
            strictMode();
        }

        super.onCreate();
        F.displaySize(this);

        if (!mInit) {
            mInit = true;
            init();
        }

        Log.d("xxx", "BaseApplication onCreate end");

        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
    }

    @SuppressLint("NewApi")
    private void strictMode() {
        if (BuildConfig.DEBUG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .build());
                // The VM policy detects everything; the thread policy detects everything except
                // disk reads and writes, so file access on this thread does not trigger reports.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .permitDiskWrites()
                        .permitDiskReads()
                        .build());
            }
        }
    }

    /**
     * Returns the application's manifest meta-data; if the package lookup throws, an empty Bundle
     * is returned, so getters on it fall back to their defaults.
     */
    public Bundle getMetaData() {
        Bundle bundle;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            F.out(e);
            bundle = new Bundle();
        }
        return bundle;
    }

    public void onActivityResume(BaseActivity activity) {
        isForeground = true;
    }

    public void onActivityPause(BaseActivity activity) {
    }

    public void onActivityCreate(BaseActivity activity) {
        register();
    }

    public void onActivityStop(BaseActivity activity) {
    }

    public void onActivityDestroy(BaseActivity activity) {
    }

    public void exit() {
        unregister();
    }

    private void init() {
        sInstance = this;
    }

    private void register() {
    }

    private void unregister() {
    }

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);
    }
}
