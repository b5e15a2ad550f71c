/*
 * Home screen that shows the nickname, ID, avatar, body image and a random tip picture, with
 * entries to head editing, dressing and comic making. onCreate builds the view and then logs in
 * with the stored open id through ServiceHttpHelper. The reply reaches handleMessage through
 * BaseHandler and saves the token, uid and nickname to SPF. initBaseView is called from both
 * onCreate and onResume, so it runs twice on first launch. Each return to the screen re-reads SPF
 * and rebuilds all eight MemoryData parts and the body offset from saved values. Back must be
 * pressed twice within two seconds to exit.
 */
package talbevan.cn.mine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.application.BaseApplication;
import talbevan.cn.mine.glide.GlideHelper;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.models.UserItem;
import talbevan.cn.mine.utils.F;
import talbevan.cn.mine.utils.JsonUtils;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.RandomPics;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.utils.ToastUtils;

/**
 * 主页，有编辑发型按钮和底部编辑形象按钮，以及生成漫画按钮
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, IHandlerCallback {
    private RelativeLayout mRlHome;
    private ImageView mRlBody;
    private TextView mNickName;
    private TextView mIdNum;
    private ImageView mRandomTips;
    private ImageView headBtn;
    private RelativeLayout headBtnRing;
    private LinearLayout mHeadPopWin;
    private ImageView imgHead;
    private RelativeLayout imgRing;
    private BaseHandler handler;
    /**
     * Tracks whether the head popup is shown. Only showHeadPopwin flips it, and it starts false,
     * so the first toggle shows the popup.
     */
    private boolean isShow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initBaseView();
        requestLogin();
    }

    private void requestLogin() {
        // The handler is created before the request so the login reply has a callback target on
        // this activity.
        handler = new BaseHandler(this);
        // With no stored open id, no login is sent and SPF keeps its earlier token, uid and
        // nickname.
        if (SPF.getOpenId() != null) {
            ServiceHttpHelper.requestLogin(handler, SPF.getOpenId());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initBaseView();
    }

    private void initBaseView() {
        mRlHome = (RelativeLayout) findViewById(R.id.rl_home_bg);
        mRlBody = (ImageView) findViewById(R.id.rl_body);
        mRandomTips = (ImageView) findViewById(R.id.random_tips);
        mHeadPopWin = (LinearLayout) findViewById(R.id.edit_head_popwin);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        mIdNum = (TextView) findViewById(R.id.tv_id);
        headBtn = (ImageView) findViewById(R.id.head_btn);
        headBtnRing = (RelativeLayout) findViewById(R.id.head_ring);
        imgHead = (ImageView) findViewById(R.id.img_head);
        imgRing = (RelativeLayout) findViewById(R.id.img_ring);
        mNickName.setText("昵称：" + SPF.getNickName());
        mIdNum.setText("ID：" + SPF.getUserId());
        // Both avatar views load the head path, but the check is on the body path. When the body
        // path is null they keep their layout images.
        if (SPF.getBodyPath() != null) {
            GlideHelper.displayCircleImageView(headBtn, SPF.getheadPath(), 0, 0);
            GlideHelper.displayCircleImageView(imgHead, SPF.getheadPath(), 0, 0);
        }
        if (SPF.getGender().equals("1")) {
            headBtnRing.setBackgroundResource(R.mipmap.male_ring);
            imgRing.setBackgroundResource(R.mipmap.male_ring);
        } else {
            headBtnRing.setBackgroundResource(R.mipmap.female_ring);
            imgRing.setBackgroundResource(R.mipmap.female_ring);
        }
        if (SPF.getBodyPath() != null) {
            GlideHelper.displayDefault(mRlBody, SPF.getBodyPath(), 0);
            // A new random tip picture is chosen on each call, so every resume can show a
            // different one.
            int rid = RandomPics.getPicsId();
            GlideHelper.displayDefault(mRandomTips, "", rid, rid);
        }
        // Each MemoryData part is restored from its JSON string in SPF. The F.out lines log the
        // raw stored strings for each part.
        MemoryData.setGlassesInstance(JsonUtils.jsonToBean(SPF.getglassesInstance(), ArrayItem.class));
        F.out("SPF.getglassesInstance() = " + SPF.getglassesInstance());
        MemoryData.setClothesAccessoryInstance(JsonUtils.jsonToBean(SPF.getclothesAccessoryInstance(), ArrayItem.class));
        F.out("SPF.getClothesAccessoryInstance() = " + SPF.getclothesAccessoryInstance());
        MemoryData.setClothesUnderInstance(JsonUtils.jsonToBean(SPF.getclothesUnderInstance(), ArrayItem.class));
        F.out("SPF.getClothesUnderInstance() = " + SPF.getclothesUnderInstance());
        MemoryData.setClothesUpInstance(JsonUtils.jsonToBean(SPF.getclothesUpInstance(), ArrayItem.class));
        F.out("SPF.getClothesUpInstance( = " + SPF.getclothesUpInstance());
        MemoryData.setClothesShoesInstance(JsonUtils.jsonToBean(SPF.getclothesShoesInstance(), ArrayItem.class));
        F.out("SPF.getClothesShoesInstance() = " + SPF.getclothesShoesInstance());
        MemoryData.setBodyInstance(JsonUtils.jsonToBean(SPF.getbodyInstance(), ArrayItem.class));
        F.out("SPF..getBodyInstance() = " + SPF.getbodyInstance());
        MemoryData.setHeadInstance(JsonUtils.jsonToBean(SPF.getHeadInstance(), ArrayItem.class));
        F.out("SPF.getHeadInstance() = " + SPF.getHeadInstance());
        MemoryData.setHairInstance(JsonUtils.jsonToBean(SPF.gethairInstance(), ArrayItem.class));
        F.out("SPF.getHairInstance() = " + SPF.gethairInstance());
        // The body offset is rebuilt from the two coordinates saved in SPF.
        Disdance dis = new Disdance();
        dis.xdis = SPF.getbodyDnstanceX();
        dis.ydis = SPF.getbodyDnstanceY();
        MemoryData.setBodyDisdance(dis);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home:
                int rid = RandomPics.getPicsId();
                GlideHelper.displayDefault(mRandomTips, "", rid, rid);
                break;
            // All three ids call the same toggle, so any of them opens a closed popup or closes an
            // open one.
            case R.id.head_btn:
            case R.id.edit_head_popwin:
            case R.id.close_bth:
                showHeadPopwin();
                break;
            case R.id.clothes_edit_btn:
                toClothesEdit();
                break;
            case R.id.make_comic_btn:
                toMakeComic();
                break;
            case R.id.edit_btn:
                toHeadEdit();
                // Opening the editor also toggles the popup, which flips isShow.
                showHeadPopwin();
                break;
        }
    }

    private void showHeadPopwin() {
        if (!isShow) {
            mHeadPopWin.setVisibility(View.VISIBLE);
            isShow = true;
        } else {
            mHeadPopWin.setVisibility(View.GONE);
            isShow = false;
        }
    }

    /**
     * 生成漫画
     */
    private void toMakeComic() {
        startActivity(new Intent(this, MakeComicActivity.class));
    }

    /**
     * 跳转到头像仿真
     */
    private void toHeadEdit() {
        startActivity(new Intent(this, GenderActivity.class));
        // Head editing records true here, and toClothesEdit records false, so SPF remembers which
        // entry was used last.
        SPF.setFromHome(true);
    }

    /**
     * 跳转到着装页面
     */
    private void toClothesEdit() {
        startActivity(new Intent(this, ClothesEditActivity.class));
        SPF.setFromHome(false);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled. Every other key returns false without calling super.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onKeyBack();
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    private void onKeyBack() {
        // Example: a press at 10,000 ms stores that time and shows the toast. A press at 11,500 ms
        // gives 1,500 < 2,000 and exits. A press at 12,500 ms gives 2,500, so it stores the new
        // time and shows the toast again.
        if (System.currentTimeMillis() - lastKeyBackTime < 2000) {
            BaseApplication.getInstance().exit();
            finish();
        } else {
            lastKeyBackTime = System.currentTimeMillis();
            ToastUtils.show("再按一次返回键退出MINE");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HandlerParamsConfig.HANDLER_REQUEST_LOGIN_SUCCESS:
                // On login success msg.obj carries a UserItem whose token and uid are always
                // saved.
                UserItem items = (UserItem) msg.obj;
                SPF.setAC(items.accesstoken);
                SPF.setUserId(items.uid);
                // The nickname is compared with the literal text "null", and in that case the
                // stored nickname is left as it was.
                if (!"null".equals(items.nickname)) {
                    SPF.setNickName(items.nickname);
                }
                break;
        }    }
}
