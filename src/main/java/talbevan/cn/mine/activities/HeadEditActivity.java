/*
 * Lets the user pick or take a face photo, draws it over a gender-specific head placeholder, and
 * loads default body and clothing data for the next screen. Tapping upload reveals a popup with
 * album and camera choices. Both launch a picker with the same request code, and the camera path
 * first asks for runtime permission on Android M and later. When a picker returns RESULT_OK and
 * MemoryData holds a head, loadFace stores it in items, draws it with a SourceView and then calls
 * readBodyFile to parse raw JSON resources into MemoryData. The confirm button opens
 * ClothesEditActivity only once items is set.
 */
package talbevan.cn.mine.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.adapters.PhotoGridAdapter;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.utils.F;
import talbevan.cn.mine.utils.GrantPermissions;
import talbevan.cn.mine.utils.JSONBean;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.Parts;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.utils.ToastUtils;
import talbevan.cn.mine.views.SourceView;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 头像相关页面
 */
public class HeadEditActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlHead, rlPopwin;
    private TextView tvGuide, tvUpload;
    private ImageView imgConfire;
    /**
     * Head data from the last successful pick. It stays null until onActivityResult calls
     * loadFace, and the confirm button checks it before moving on.
     */
    private ArrayItem items;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_headedit);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        rlPopwin = (RelativeLayout) findViewById(R.id.rl_popwin);
        tvGuide = (TextView) findViewById(R.id.tv_guide);
        tvUpload = (TextView) findViewById(R.id.tv_upload);
        // Html.fromHtml renders the font and b tags, so only the word MINE is coloured and bold.
        tvGuide.setText(Html.fromHtml("上传你的照片吧，<font color = '#f2bebe'>" + "<b> MINE </b>" + "</font>" + " 会帮你生成你的形象。记住要使用正面的清晰照片哦。"));
        // The popup starts hidden and is shown only by a tap on the upload control.
        setRlPopwinVisible(false);
        // Gender code "1" selects the boy placeholder and any other string selects the girl one.
        // readBodyFile uses the same test to choose its raw files.
        rlHead.setBackgroundResource(SPF.getGender().equals("1") ? R.mipmap.icon_head_boy:R.mipmap.icon_head_girl);
        imgConfire = (ImageView) findViewById(R.id.img_confire);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_popwin:
                setRlPopwinVisible(false);
                break;
            case R.id.ll_headedit_photos:
                // Album and camera both use request code SELECT_PHOTO_BACK, so onActivityResult treats
                // either result the same way.
                startActivityForResult(new Intent(this, PhotoListActivity.class), PhotoGridAdapter.SELECT_PHOTO_BACK);
                setRlPopwinVisible(false);
                break;
            case R.id.ll_headedit_camera:
                // Before M, permissions are granted at install time, so the camera opens at once.
                // From M on, a missing CAMERA permission sends a request instead, and the camera
                // is opened later from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(this, TakePhoteParentActivity.class), PhotoGridAdapter.SELECT_PHOTO_BACK);
                } else if (checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    GrantPermissions.grandCAMERAS(this);
                } else {
                    startActivityForResult(new Intent(this, TakePhoteParentActivity.class), PhotoGridAdapter.SELECT_PHOTO_BACK);
                }
                // The popup is hidden in every branch, including the one that only shows the
                // permission prompt.
                setRlPopwinVisible(false);
                break;
            case R.id.img_confire:
                // items is set only by loadFace, so the next screen can be reached only after a
                // photo has been loaded.
                if (items != null) {
                    startActivity(new Intent(this, ClothesEditActivity.class));
                } else {
                    ToastUtils.show("您还未上传头像");
                }
                break;
            case R.id.upload:
                setRlPopwinVisible(true);
                break;
        }
    }

    private void setRlPopwinVisible(boolean show) {
        rlPopwin.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup first and finishes the activity only when the popup is already
        // hidden. The method returns false in every case, so the event is reported as not handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (rlPopwin.getVisibility() == View.VISIBLE) {
                        setRlPopwinVisible(false);
                    } else {
                        finish();
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GrantPermissions.CAMERA:
                // CAMERA starts as denied, so a result arriving without a CAMERA entry does not
                // open the camera. A granted entry overwrites it.
                Map<String, Integer> parmss = new ArrayMap<String, Integer>();
                parmss.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                // Fill with results 保存权限申请结果
                for (int i = 0; i < permissions.length; i++) {
                    parmss.put(permissions[i], grantResults[i]);
                }
                if (parmss.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("grantPermission", "用户已为应用授予CAMERA权限");
                    startActivityForResult(new Intent(this, TakePhoteParentActivity.class), PhotoGridAdapter.SELECT_PHOTO_BACK);
                } else {
                    Log.i("grantPermission", "用户不为应用授予CAMERA权限");
                    // The title and permission name go into the dialog itself. The second string
                    // is shown only as a toast after the user confirms.
                    permissionAlertDialog(this, "未获取相机权限", "已禁止应用获取相机权限", "相机权限");
                }

                break;
        }
    }

    /**
     * 弹出未授权对话框
     *
     * @param activity 上下文
     * @param title    对话框标题
     * @param text     未授权弹出文本
     * @param context  权限名称
     */
    public void permissionAlertDialog(final Activity activity, String title, final String text, String context) {
        // The dialog is skipped while the activity is finishing, because a dialog cannot be shown
        // on a window that is closing.
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).
                    setTitle(title).
                    setMessage(Html.fromHtml("你已经禁止了" + context + "权限，这将导致应用无法打开相机。<br>可到设置－应用权限管理打开权限</br>"))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtils.show(text);
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    /**
     * The head is stored right away, but drawing is posted to rlHead's message queue so it runs on
     * the UI thread after the current callback returns.
     */
    private void loadFace(final ArrayItem items) {
        this.items = items;
        rlHead.post(new Runnable() {
            @Override
            public void run() {
                // The placeholder background is cleared so only the drawn face remains.
                rlHead.setBackgroundDrawable(null);
                // The vertical rate must be computed first, because getMidDis takes it to position
                // the face.
                float rate = Parts.getRateY(rlHead, items);
                Disdance dis = Parts.getMidDis(rlHead, items, rate);
                SourceView v = new SourceView(HeadEditActivity.this);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                v.setData(items);
                v.setRate(rate);
                v.setDistance(dis);
                // Old children are removed so a repeated upload replaces the previous SourceView
                // instead of stacking a new one on top.
                rlHead.removeAllViews();
                rlHead.addView(v);
                // This runs after every successful load, so each new head re-parses and overwrites
                // the body and clothing entries in MemoryData.
                readBodyFile();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code leaves the screen as it is.
        if (requestCode == PhotoGridAdapter.SELECT_PHOTO_BACK && resultCode == RESULT_OK) {
            // If the picker succeeded but stored no head in MemoryData, the texts and the confirm
            // icon stay in their first-visit state.
            if (MemoryData.getHeadInstance() != null) {
                loadFace(MemoryData.getHeadInstance());
                tvUpload.setText("继续上传");
                imgConfire.setBackgroundResource(R.mipmap.icon_finish);
                tvGuide.setText(Html.fromHtml("你可以继续上传照片，帮助" + "<font color = '#f2bebe'>" + "<b> MINE </b>" + "</font>" + " 更准确的生成形象。\n" + "当你觉得满意之后，即可挑选你的发型了。"));
            }
        }
    }

    /**
     * Opens three raw JSON resources chosen by gender, decodes each to a string and parses it into
     * an ArrayItem in MemoryData. It then fits the body to the current head, standardizes both
     * clothing items and records them as defaults. Any exception goes to F.out and stops the
     * remaining steps, so MemoryData can be left partly updated.
     */
    private void readBodyFile() {
        InputStream in;
        InputStream inClothesUp;
        InputStream inClothesUpDown;
        if (SPF.getGender().equals("1")) {
            in = getResources().openRawResource(R.raw.body_male);
            inClothesUp = getResources().openRawResource(R.raw.cloth_male_up_01);
            inClothesUpDown = getResources().openRawResource(R.raw.cloth_male_under_01);
        } else {
            in = getResources().openRawResource(R.raw.body_female);
            inClothesUp = getResources().openRawResource(R.raw.cloth_female_up_01);
            inClothesUpDown = getResources().openRawResource(R.raw.cloth_female_under_01);
        }
        String body = getInputSteamString(in);
        String clothesUp = getInputSteamString(inClothesUp);
        String clothesUpDown = getInputSteamString(inClothesUpDown);
        try {
            ArrayItem bodyItems = JSONBean.getJSONBean(body, ArrayItem.class);
            MemoryData.setBodyInstance(bodyItems);
            MemoryData.setClothesUpInstance(JSONBean.getJSONBean(clothesUp, ArrayItem.class));
            MemoryData.setClothesUnderInstance(JSONBean.getJSONBean(clothesUpDown, ArrayItem.class));
            // The body must already be stored, because standardBody reads it back from MemoryData
            // together with the head.
            Parts.standardBody(MemoryData.getBodyInstance(), MemoryData.getHeadInstance());
            Parts.standardClothes(MemoryData.getClothesUpInstance());
            Parts.standardClothes(MemoryData.getClothesUnderInstance());
            // The defaults are set only after standardClothes, so they come from the standardized
            // entries.
            MemoryData.setDefaultUp(MemoryData.getClothesUpInstance());
            MemoryData.setDefaultUnder(MemoryData.getClothesUnderInstance());
        } catch (Exception e) {
            F.out(e);
        }
    }

    /**
     * Allocates a byte array sized by available(), fills it with one read, closes the stream and
     * decodes the bytes as UTF-8. On any exception the stack trace is printed and an empty string
     * is returned, which readBodyFile then passes on to the parser.
     */
    public static String getInputSteamString(InputStream in) {
        String string = "";
        try {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            string = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string.toString();
    }
}
