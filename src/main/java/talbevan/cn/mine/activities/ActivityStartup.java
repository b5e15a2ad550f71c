/*
 * Launch screen that sends the user to the first real screen once storage access is settled, then
 * finishes itself. onCreate runs startLaunchApp, which on Android 6.0 and later asks
 * GrantPermissions.grantSds whether to go on. When it does not, the system's permission answer
 * arrives in onRequestPermissionsResult, which either goes down the same path again or shows an
 * exit dialog. enterApp picks the next activity from SPF state. Memory data and the analytics
 * scenario are set up after routing starts, and the analytics agent is told of every resume and
 * pause.
 */
package talbevan.cn.mine.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import talbevan.cn.mine.utils.GrantPermissions;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.SPF;

public class ActivityStartup extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("xxx", "ActivityStartup onCreate");
        startLaunchApp();
        MemoryData.initMemoryData(getBaseContext());
        //友盟
        MobclickAgent.setScenarioType(getBaseContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("xxx", "ActivityStartup onResume");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Below API 23 permissions are granted at install time, so the app is entered at once. From 23
     * on, enterApp runs here only when grantSds returns true; otherwise the permission callback
     * takes over.
     */
    public void startLaunchApp(){
        Log.d("xxx", "ActivityStartup startLaunchApp");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            enterApp();
        } else {
            //6.0之后执行此项
            if(GrantPermissions.grantSds(this)){
                enterApp();
            }
        }
    }

    /**
     * Returning users (SPF.isFirstTime false) go straight to HomeActivity. First-time users go to
     * GenderActivity if an open id is stored, else to LoginActivity, and only these two branches
     * get the "from" extra naming this class. Finishing keeps the launch screen off the back
     * stack.
     */
    public void enterApp() {
        Bundle mBundle = new Bundle();
        mBundle.putString("from", this.getClass().getName());
        if (!SPF.isFirstTime()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            //已登录
            if (SPF.getOpenId() != null) {
                Intent intent = new Intent(this, GenderActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // enterApp may already have finished this activity, so a late permission answer is ignored
        // rather than launching a second screen.
        if(isFinishing()){
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GrantPermissions.STORAGE: {
                if (GrantPermissions.checkPermission(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 用户已为应用授予sd卡权限
                    enterApp();
                    Log.i("grantPermission", "用户已为应用授予sd卡权限");
                } else {
                    // 用户不为应用授予sd卡权限
                    // 提示用户缺少存储卡权限，应用退出。
                    GrantPermissions.permissionAlertSDExitDialog(this);
                    Log.i("grantPermission", "用户不为应用授予sd卡权限");
                }
                break;
            }

            case GrantPermissions.READ_PHONE_STATE: {
                if (GrantPermissions.checkPermission(permissions, grantResults, Manifest.permission.READ_PHONE_STATE)) {
                    // 用户已为应用授予phone state权限，
                    Log.i("grantPermission", "用户为应用授予phone state权限");
                    // Phone-state access alone is not enough: the storage check runs again, and
                    // the app is entered only when grantSds returns true.
                    if(GrantPermissions.grantSds(this))
                        enterApp();
                } else {
                    // 用户不为应用授予phone state权限
                    // 提示用户缺少phone state权限，应用退出。
                    Log.i("grantPermission", "用户不为应用授予phone state权限");
                    GrantPermissions.permissionAlertExitDialog(this);
                }
                break;
            }
        }
    }
}
