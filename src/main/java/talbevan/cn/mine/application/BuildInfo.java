/*
 * Reads two boolean flags and a build-time string from the application's manifest meta-data
 * through BaseApplication, using these constant strings as the meta-data keys. A missing flag key
 * reads as false.
 */
package talbevan.cn.mine.application;

public class BuildInfo {
    public static final String TEST_API = "talbevan.cn.mine.application.BuildInfo.TEST_API";
    public static final String PERLOAD_4G = "talbevan.cn.mine.application.BuildInfo.4G";
    public static final String BUILD_TIME = "talbevan.cn.mine.application.BuildInfo.BuildTime";

    public static boolean isTestApi() {
        return BaseApplication.getInstance().getMetaData().getBoolean(TEST_API, false);
    }

    public static boolean isPreLoad4G() {
        return BaseApplication.getInstance().getMetaData().getBoolean(PERLOAD_4G, false);
    }

    public static String getBuildTime() {
        // A missing key gives null from getString; if an exception is thrown, the empty string set
        // here is returned instead.
        String buildTime = "";
        try {
            buildTime = BaseApplication.getInstance().getMetaData().getString(BUILD_TIME);
        } catch (ClassCastException e) {
        } catch (Exception e) {
        }
        return buildTime;
    }

    /**
     * True only when the stored value equals the literal placeholder text "%build_time%".
     */
    public static boolean isDefaultBuildTime() {
        return "%build_time%".equals(getBuildTime());
    }
}
