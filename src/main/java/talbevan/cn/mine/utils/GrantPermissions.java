/*
 * Wraps Android runtime permission requests for an Activity. Each grant or grand method checks one
 * permission on API 23 and later and, when it is missing, requests it with its own request code,
 * so the Activity's result callback can tell which request answered; checkPermission then reads
 * the answer out of that callback's arrays. Overlay and system-settings access are not runtime
 * permissions, so those two methods open a settings screen with startActivityForResult, and the
 * answer comes back through onActivityResult instead. The exit dialogs explain that a permission
 * was refused and end the whole process when confirmed.
 */
package talbevan.cn.mine.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The annotation only quiets lint about API 23 calls. The SDK_INT checks in each method are what
 * keep older devices from reaching them at runtime.
 */
@TargetApi(Build.VERSION_CODES.M)
public class GrantPermissions {
    /**
     * Request codes handed to requestPermissions or startActivityForResult and passed back
     * unchanged in the result callback. They must stay distinct, or two requests could not be told
     * apart.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static final int STORAGE = 1401;
    public static final int READ_PHONE_STATE = 1402;
    public static final int GET_TASKS = 1405;
    public static final int SMS = 1406;
    public static final int CONTACTS = 1407;
    public static final int RECIVER = 1408;
    public static final int SMARTCARD = 1409;
    public static final int SYSTEM_ALERT_WINDOW = 1410;
    public static final int READ_LOGS = 1411;
    public static final int WRITE_SETTINGS = 1412;
    public static final int CHANGE_CONFIGURATION = 1413;
    public static final int MANAGE_ACCOUNTS = 1415;
    public static final int AUTHENTICATE_ACCOUNTS = 1416;
    public static final int ACCESS_FINE_LOCATION = 1430;
    /**
     * Written in hex, unlike the others. Grant handling compares it by value like any other code.
     */
    public static final int CAMERA = 0x00027179;

    /**
     * Reads the outcome for permissionTarget from the parallel arrays given to
     * onRequestPermissionsResult. A null target, or a target not in the array, yields false. For
     * example, permissions {CAMERA, READ_CONTACTS}, grants {GRANTED, DENIED} and target
     * READ_CONTACTS match at index 1, so the result is false.
     */
    public static boolean checkPermission(String[] permissions, int[] grantResults, String permissionTarget) {
        if (permissionTarget != null) {
            int n = 0;
            // Linear scan; the first matching entry decides, and grantResults is indexed with the
            // same n, so both arrays must line up.
            while (n < permissions.length) {
                if (permissions[n].equals(permissionTarget)) {
                    return grantResults[n] == PackageManager.PERMISSION_GRANTED;
                }
                ++n;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true when storage write is already held or the device is older than API 23. Returns
     * false when a request has just been launched, and the real answer then arrives later under
     * code STORAGE.
     */
    public static boolean grantSds(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Same contract as grantSds, for phone state under code READ_PHONE_STATE. A false return means
     * wait for the callback.
     */
    public static boolean grandPhoneStates(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
                return false;
            }
        }
        return true;
    }

    /**
     * Fire-and-forget: nothing is returned, so callers learn the outcome only in the CONTACTS
     * result callback.
     */
    public static void grandReadContact(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS);
            }
        }
    }

    /**
     * obj must be an Activity, because the cast throws ClassCastException otherwise. Beyond the
     * cast it behaves the same as grandCAMERAS.
     */
    public static void grandCAMERA(Object obj) {
        Activity context = (Activity)obj;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
            }
        }
    }

    public static void grandCAMERAS(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
            }
        }
    }

    public static void grandSMS(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, SMS);
            }
        }
    }

    public static void grandLocation(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
            }
        }
    }

    public static void grandAlertWindow(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Special access: the user allows it on the settings screen, not in a runtime request.
            if (!Settings.canDrawOverlays(context)) {
                // The package URI opens the screen for this app alone. The caller's
                // onActivityResult sees SYSTEM_ALERT_WINDOW and can call canDrawOverlays again to
                // learn the outcome.
                context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), SYSTEM_ALERT_WINDOW);
            }
        }
    }

    public static void grandReadLog(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.READ_LOGS}, READ_LOGS);
            }
        }
    }

    public static void grandWriteSetting(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                // Same flow as the overlay screen, answered under WRITE_SETTINGS, and the outcome
                // is read with Settings.System.canWrite.
                context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())), WRITE_SETTINGS);
            }
        }
    }

    public static void grandChange_configuration(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CHANGE_CONFIGURATION) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.CHANGE_CONFIGURATION}, CHANGE_CONFIGURATION);
            }
        }
    }

    public static void grandSmartCard(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passed as a plain string because it is not one of the Manifest.permission constants.
            if (context.checkSelfPermission("org.simalliance.openmobileapi.SMARTCARD") != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{"org.simalliance.openmobileapi.SMARTCARD"}, SMARTCARD);
            }
        }
    }

    /**
     * Shows a dialog with the given message and OK / Cancel buttons.
     *
     * @param context
     * @param message
     * @param okListener
     */
    public static void showMessageOKCancel(final Activity context, String message, DialogInterface.OnClickListener okListener) {
        // Skips showing the dialog when there is no Activity or it is finishing, since adding a
        // window to a finishing Activity can throw.
        if (context == null || context.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * The message says phone-state access was refused and points to the app permission settings.
     * Confirming finishes the Activity and kills the process. This dialog is not set
     * non-cancelable, so Back dismisses it without exiting.
     */
    public static void permisionExitDialog(final Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                context.finish();
                // Runs before System.exit so the analytics agent can save its session data while
                // the process still exists.
                MobclickAgent.onKillProcess(context);
                System.exit(0);
            }
        })
                .setMessage("你已经禁止了read_phone_state权限，这将导致应用无法正常启动，可到设置－应用权限管理打开权限").show();
    }

    /**
     * Non-cancelable, so OK is the only way out and it always ends the process. Html.fromHtml is
     * used so the br tag in the message, which gives the settings path, renders as a line break.
     */
    public static void permissionAlertExitDialog(final Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("未获取手机状态权限")
                .setMessage(Html.fromHtml("我们需要获取电话设备的某些信息，用于管理您的账户信息；否则，您将无法正常使用爱动漫。<br>设置路径：设置->应用->爱动漫->权限</br>"))
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                        MobclickAgent.onKillProcess(context);
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }



    /**
     * Same flow as permissionAlertExitDialog, but the title and text concern local storage access.
     */
    public static void permissionAlertSDExitDialog(final Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("未获取sd卡权限")
                .setMessage(Html.fromHtml("我们需要获取电话设备的本地存储能力，用于加载内容，存储必要数据；否则，您将无法正常使用爱动漫。<br>设置路径：设置->应用->爱动漫->权限</br>"))
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                        MobclickAgent.onKillProcess(context);
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }

    /**
     * Adds permission to permissionsList only when it is not held. Returns true when it is held,
     * or when a rationale should be shown; returns false when it is missing and no rationale is
     * due. There is no SDK check here, so the API 23 calls run as written.
     */
    private boolean addPermission(Activity context, List<String> permissionsList, String permission) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!context.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
}
