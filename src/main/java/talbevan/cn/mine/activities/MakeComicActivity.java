/*
 * Runs a comic editor. A three-page material pager that cannot be swiped feeds backgrounds,
 * character bodies, stickers and editable text views onto a drawing layer, and the editing area is
 * rendered into a PNG in the public DCIM folder. Network requests go out through ServiceHttpHelper
 * with a BaseHandler built in initBaseView, and their results come back in handleMessage, which
 * fills a search list and an agree list in the friend popup. Shared state includes the isShow flag
 * for the bottom bar, viewList for hiding edit controls, and tvEdit with the static
 * ChangeableView.textSize for the text dialog. setSize reads tvEdit, so setText has to run before
 * it.
 */
package talbevan.cn.mine.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cropper.util.Utils;

import talbevan.cn.mine.R;
import talbevan.cn.mine.adapters.FriendListAdapter;
import talbevan.cn.mine.adapters.MaterialPagerAdapter;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.glide.GlideHelper;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.Extension;
import talbevan.cn.mine.models.FriendList;
import talbevan.cn.mine.utils.ToastUtils;
import talbevan.cn.mine.views.ChangeableView;
import talbevan.cn.mine.views.StalinViewPager;
import talbevan.cn.mine.views.StickerView;
import talbevan.cn.mine.views.VDHLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MakeComicActivity extends BaseActivity implements View.OnClickListener,IHandlerCallback{
    private RelativeLayout saveComic;
    private RelativeLayout makeComicEdit,cancelEdit,rlAddFrind,rlTextEdit;
    private VDHLayout rlDrawPic;
    private EditText etInput,etName;
    private RelativeLayout rlBottomBar;
    private
    TextView textBg,textMan,textPapaw, tvSearchFriend,agreeFriendEmpty,addFriendEmpty;
    private ImageView imgHideAndShow,imgBgBack,imgBgFront,imgS,imgM,imgL;
    private ImageView iconBg,iconMan,iconPapaw;
    private StalinViewPager mViewPager;
    private MaterialPagerAdapter adapter;
    /**
     * True while the bottom bar and pager are shown. showBottomBar flips it, and onKeyDown reads
     * it to decide what the back key does.
     */
    private boolean isShow = true;
    private RecyclerView mAddFriendList,mAgreeFriendList;
    private FriendListAdapter mSearchFriAdapter,mAgreeFriAdapter;
    /**
     * Holds every ChangeableView added through addMaterialView so hideBtns can reach them all;
     * removeView takes entries out again.
     */
    private List<ChangeableView> viewList = new ArrayList<ChangeableView>();
    private BaseHandler handler;
    private StickerView mStickerView;
    /**
     * The text view now open in the text dialog. setText sets it, input_cancel_btn clears it, and
     * setSize and input_confire_btn write to it.
     */
    private TextView tvEdit;
    private ChangeableView changeableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_comic);
        initBaseView();
    }

    private void initBaseView() {
        initBackgoundView();
        initBottomBar();
        initAddFriendView();
        // The handler must exist before the requests below, because requestFriendList passes it to
        // ServiceHttpHelper.
        handler=new BaseHandler(this);
        // handleMessage sends a result whose arg1 is 2 to the agree list and any other value to
        // the search list; 3 is the case that shows the default empty text rather than a search
        // miss.
        requestFriendList(3,null);
        requestFriendList(2,null);
    }

    private void initBackgoundView() {
        mViewPager = (StalinViewPager) findViewById(R.id.make_comic_viewpager);
        // Three pages, matching btn_bg, btn_man and btn_papaw, which select items 0, 1 and 2.
        adapter = new MaterialPagerAdapter(this.getSupportFragmentManager(), this, 3);
        adapter.setupPagerData();
        mViewPager.setAdapter(adapter);
        // Swiping is off, so pages change only through the bottom buttons.
        mViewPager.setScrollAble(false);
        imgBgBack = (ImageView) findViewById(R.id.img_bg_back);
        imgBgBack.setBackgroundResource(R.mipmap.bg_home_final);
        rlDrawPic = (VDHLayout) findViewById(R.id.rl_draw_pic);
        mStickerView= (StickerView) findViewById(R.id.sticker_panel);
        imgBgFront = (ImageView) findViewById(R.id.img_bg_front);
        makeComicEdit = (RelativeLayout) findViewById(R.id.make_comic_edit);
        rlTextEdit = (RelativeLayout) findViewById(R.id.rl_text_edit);
        etInput = (EditText) findViewById(R.id.et_input);
        cancelEdit = (RelativeLayout) findViewById(R.id.cancel_edit);
        imgS = (ImageView) findViewById(R.id.img_s);
        imgM = (ImageView) findViewById(R.id.img_m);
        imgL = (ImageView) findViewById(R.id.img_l);

    }

    private void initAddFriendView() {
        rlAddFrind = (RelativeLayout)findViewById(R.id.rl_add_frind);
        mAddFriendList = (RecyclerView)findViewById(R.id.add_friend_list);
        mAgreeFriendList = (RecyclerView)findViewById(R.id.agree_friend_list);
        agreeFriendEmpty= (TextView) findViewById(R.id.agree_friend_empty);
        addFriendEmpty= (TextView) findViewById(R.id.add_friend_empty);
        etName= (EditText) findViewById(R.id.et_name);
        tvSearchFriend = (TextView)findViewById(R.id.tv_search_friend);
        mSearchFriAdapter =new FriendListAdapter(this);
        mAgreeFriAdapter =new FriendListAdapter(this);
        LinearLayoutManager linearLayoutManager1=new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager2=new LinearLayoutManager(this);
        mAddFriendList.setLayoutManager(linearLayoutManager1);
        mAgreeFriendList.setLayoutManager(linearLayoutManager2);
        mAddFriendList.setAdapter(mSearchFriAdapter);
        mAgreeFriendList.setAdapter(mAgreeFriAdapter);
    }

    private void initBottomBar(){
        rlBottomBar = (RelativeLayout)findViewById(R.id.rl_bottom_bar);
        textBg = (TextView)findViewById(R.id.text_bg);
        textMan = (TextView)findViewById(R.id.text_man);
        textPapaw = (TextView)findViewById(R.id.text_papaw);
        imgHideAndShow = (ImageView)findViewById(R.id.btn_hide);

        saveComic = (RelativeLayout)findViewById(R.id.save_comic);
        iconBg = (ImageView)findViewById(R.id.icon_bg);
        iconMan = (ImageView)findViewById(R.id.icon_man);
        iconPapaw = (ImageView)findViewById(R.id.icon_papaw);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confire:
                // Only opens the save dialog; the capture itself runs at confire_btn.
                saveComic.setVisibility(View.VISIBLE);
                break;
            case R.id.gender_popwindow_cancel:
                // Closes the popup and clears the search text so it reopens empty.
                showFriendList(false);
                etName.setText("");
                break;
            case R.id.btn_back:
                cancelEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.img_clean:
                etName.setText("");
                break;
            case R.id.btn_search:
                // Searches only when there is text, sending type 0; handleMessage then shows its
                // result under the search-results header.
                if(etName.getText().length()!=0){
                   requestFriendList(0,etName.getText().toString());
                }else{
                   ToastUtils.show("您输入的为空，请重新输入");
                }
                break;
            case R.id.btn_bg:
                resetBottomBtnsView(v.getId());
                mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_man:
                resetBottomBtnsView(v.getId());
                mViewPager.setCurrentItem(1);
                break;
            case R.id.btn_papaw:
                resetBottomBtnsView(v.getId());
                mViewPager.setCurrentItem(2);
                break;
            case R.id.btn_hide:
                showBottomBar();
                break;
            case R.id.cancel_edit_cancel_btn:
                cancelEdit.setVisibility(View.GONE);
                break;
            case R.id.cancel_edit_confire_btn:
                finish();
                break;
            case R.id.img_bg_front:
                // Tapping the front background hides the edit controls of every placed view.
                hideBtns();
                break;
            case R.id.cancel_btn:
                saveComic.setVisibility(View.GONE);
                break;
            case R.id.confire_btn:
                // Controls are hidden before saving so they are not drawn into the captured
                // bitmap.
                hideBtns();
                saveComic.setVisibility(View.GONE);
                savePic(makeComicEdit,"final");
                break;
            case R.id.input_cancel_btn:
                rlTextEdit.setVisibility(View.GONE);
                etInput.setText("");
                // Dropping the reference means a later confirm has no target until setText runs
                // again.
                tvEdit=null;
                break;
            case R.id.input_confire_btn:
                // Copies the typed text into the view opened by setText; the size was already
                // applied live by setSize.
                tvEdit.setText(etInput.getText());
                rlTextEdit.setVisibility(View.GONE);
                etInput.setText("");
                break;
            case R.id.img_s:
            case R.id.img_m:
            case R.id.img_l:
                setSize(v.getId());
                break;
        }
    }

    /**
     * Highlights exactly one of the three icons: btn_bg and btn_man have their own branches, and
     * every other id highlights the bubble icon.
     */
    private void resetBottomBtnsView(int id) {
        if(id==R.id.btn_bg){
            iconBg.setBackgroundResource(R.mipmap.icon_bg_height);
            iconMan.setBackgroundResource(R.mipmap.icon_man);
            iconPapaw.setBackgroundResource(R.mipmap.icon_papaw);
        }else if(id==R.id.btn_man){
            iconBg.setBackgroundResource(R.mipmap.icon_bg);
            iconMan.setBackgroundResource(R.mipmap.icon_man_height);
            iconPapaw.setBackgroundResource(R.mipmap.icon_papaw);
        }else{
            iconBg.setBackgroundResource(R.mipmap.icon_bg);
            iconMan.setBackgroundResource(R.mipmap.icon_man);
            iconPapaw.setBackgroundResource(R.mipmap.icon_papaw_height);
        }
    }


    /**
     * Stickers with isSelf false are fetched from a URL on a new thread through
     * startBackgroundJob. Local ones are decoded from a file path on the calling thread, and
     * getDiskBitmap returns null when the file is missing.
     */
    public void selectedStickerItem(final String url, boolean isSelf){
           if(!isSelf) {  //论坛的贴纸
                Runnable crop = new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = byteBitmap(url);
                        mStickerView.addBitImage(bitmap);
                    }
                };
                startBackgroundJob(crop);
           }else{//自制的贴纸
               mStickerView.addBitImage(getDiskBitmap(url));
           }
    }


    /**
     * One specific nickname gets the body_m resource and every other nickname gets body_f; a null
     * nickname throws NullPointerException at equals.
     */
    public void selectedNPC(String nickname) {
        Bitmap bitmap;
        if(nickname.equals("杰克")){
            bitmap=BitmapFactory.decodeResource(this.getResources(),R.mipmap.body_m);
        }else{
            bitmap=BitmapFactory.decodeResource(this.getResources(),R.mipmap.body_f);
        }
        mStickerView.addBitImage(bitmap);

    }

    private void savePic(View v,String type) {
        // A separator joins the directory and type. A directory ending in /DCIM, type "final" and
        // time 123 gives .../DCIM/final123.png.
        String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/"+ type+System.currentTimeMillis()+".png";
        File docPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The bitmap matches the view's laid-out size; Bitmap.createBitmap throws if either size
        // is zero, as before layout.
        int rvWidth = v.getWidth();
        int rvHeight = v.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(rvWidth,rvHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view and all its children, including the background, stickers and changeable
        // views, into the offscreen bitmap.
        v.draw(canvas);
        try {
            // Only an IOException shows the failure toast; any other exception from saving
            // propagates out of the click handler.
            Utils.saveMyComicBitmap(this,docPath,fileName,bitmap);
            ToastUtils.show("已保存");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show("保存失败");
        }
    }

    public void requestFriendList(int type,String searchWord) {
        // Always asks for page 1 with 20 entries and sends the type as a string; list loads pass a
        // null search word.
        ServiceHttpHelper.requestFriend(handler,1,20,String.valueOf(type),searchWord);
    }


    public void showBottomBar() {
        // The pager's visibility changes at once, while the bar itself follows the slide
        // animation.
        if(!isShow){
            imgHideAndShow.setBackgroundResource(R.mipmap.icon_hide);
            isShow=true;
            startBottomBarAni(true);
             mViewPager.setVisibility(View.VISIBLE);
        }else{
            imgHideAndShow.setBackgroundResource(R.mipmap.icon_show);
            isShow=false;
            startBottomBarAni(false);
            mViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field. When showing, the bar becomes visible at animation start so
     * the slide-in is seen; when hiding, it goes GONE only at the end so the slide-out plays. The
     * toggle button is fully opaque while the bar is shown and half transparent while it is
     * hidden.
     */
    private void startBottomBarAni(final boolean isShow) {
        Animation  animation;
        if(isShow){
            animation= AnimationUtils.loadAnimation(this,R.anim.slide_in);
        }else{
            animation= AnimationUtils.loadAnimation(this,R.anim.slide_out);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
               if(isShow){
                   rlBottomBar.setVisibility(View.VISIBLE);
                   imgHideAndShow.setAlpha(1f);
               }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if(!isShow){
                   rlBottomBar.setVisibility(View.GONE);
                   imgHideAndShow.setAlpha(0.5f);
               }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlBottomBar.startAnimation(animation);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HandlerParamsConfig.HANDLER_FRIEND_SUCCESS:
                FriendList friendList=(FriendList) msg.obj;
                if(msg.arg1==2) {  //请求的是好友列表
                    if (friendList.data.size() > 0) {
                        mAgreeFriAdapter.setData(friendList,msg.arg1);
                        agreeFriendEmpty.setVisibility(View.GONE);
                        mAgreeFriendList.setVisibility(View.VISIBLE);
                    } else {
                        agreeFriendEmpty.setVisibility(View.VISIBLE);
                        mAgreeFriendList.setVisibility(View.GONE);
                    }
                }else{
                    if(friendList.data.size()>0){
                        mSearchFriAdapter.setData(friendList,msg.arg1);
                        addFriendEmpty.setVisibility(View.GONE);
                        mAddFriendList.setVisibility(View.VISIBLE);
                        // The initial load (3) keeps its own header; only searches switch to the
                        // results header.
                        if(msg.arg1!=3)  tvSearchFriend.setText("搜索结果：");
                    }else{
                        if(msg.arg1==3){
                            addFriendEmpty.setText("空空如也");
                        }else{
                            addFriendEmpty.setText("搜索不到该用户");
                            tvSearchFriend.setText("搜索结果：");
                        }
                        addFriendEmpty.setVisibility(View.VISIBLE);
                        mAddFriendList.setVisibility(View.GONE);
                    }
                }
                break;
            case HandlerParamsConfig.HANDLER_ADD_FRIEND_SUCCESS:
                // msg.arg1 is used as the list index of the row to drop; remove(int) shifts later
                // rows down by one before the list redraws.
                mSearchFriAdapter.getData().remove(msg.arg1);
                mSearchFriAdapter.notifyDataSetChanged();
                adapter.resetData();  //刷新下素材列表
                break;
            case HandlerParamsConfig.HANDLER_ADD_FRIEND_FAIL:
                ToastUtils.show("该好友尚未通过你的申请");
                break;
            case HandlerParamsConfig.HANDLER_FRIEND_AGREE_SUCCESS:
                // As above, arg1 is the index of the accepted row in the agree list.
                mAgreeFriAdapter.getData().remove(msg.arg1);
                mAgreeFriAdapter.notifyDataSetChanged();
                adapter.resetData();  //刷新下素材列表
                break;
            case HandlerParamsConfig.HANDLER_FRIEND_AGREE_FAIL:
                ToastUtils.show("添加好友失败");
                break;
        }
    }

    public void setBackGround(String deback,String foreback){
        // The back image falls back to the given color when the URL cannot be shown.
        GlideHelper.displayColor(imgBgBack, deback, Color.parseColor("#ad461e"));
        // A null foreground hides the front image, but the null is still handed to
        // GlideHelper.display below.
        if(foreback==null){
            imgBgFront.setVisibility(View.GONE);
        }else{
            imgBgFront.setVisibility(View.VISIBLE);
        }
        GlideHelper.display(imgBgFront, foreback);
    }



    public void addMaterialView(String path, Extension extension, int type){
               // Each call inflates a fresh layout, so every material gets its own independent
               // view.
               View root=View.inflate(this,R.layout.view_changeable_relativelayout,null);
               ChangeableView changeableView=new ChangeableView(root,this);
               changeableView.setData(path,extension,type);
               // Registered in viewList before being added to the layer, so hideBtns and
               // removeView can find it.
               viewList.add(changeableView);
               rlDrawPic.addChildView(changeableView);
               // Newly added views start with their edit controls visible.
               changeableView.setImgVisVisible();

    }


    public void showFriendList(boolean value) {
        if(value){
            rlAddFrind.setVisibility(View.VISIBLE);
        }else{
            rlAddFrind.setVisibility(View.GONE);
        }
    }

    public void hideBtns(){
        // Hides the controls of every placed view and the sticker panel, then postInvalidate asks
        // for a redraw of the drawing layer.
        for (ChangeableView changeableView:viewList) {
            changeableView.setImgVisGone();
        }
        mStickerView.hideButtons();
        rlDrawPic.postInvalidate();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rlAddFrind.getVisibility()==View.VISIBLE) { //搜寻好友弹窗
                showFriendList(false);
            }else if(isShow){
                showBottomBar();
            }else{
                cancelEdit.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    public void removeView(ChangeableView changeableView) {
          // Removes the view from both the tracking list and the drawing layer, so it is no longer
          // drawn and hideBtns no longer reaches it.
          viewList.remove(changeableView);
          rlDrawPic.removeChildView(changeableView);
    }

    //用 Bitmap 抓取网络图片
    private Bitmap byteBitmap(String httpUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream is = connection.getInputStream();
            try {
                byte[] data = readStream(is);
                // readStream never returns null, so this check always passes; an empty body makes
                // decodeByteArray return null.
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed here as well as inside readStream.
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //从输入流中读取数据
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }


    /**
     * Returns null for a missing file, for content that cannot be decoded, or when any exception
     * is swallowed by the empty catch.
     */
    private Bitmap getDiskBitmap(String pathString)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(pathString);
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e)
        {
        }

        return bitmap;
    }

    public void requestAgreeFriend(String id, int position) {
        ServiceHttpHelper.requestFriendAgree(handler,id,position);
    }

    public void requestAddFriend(String id, int position) {
        ServiceHttpHelper.requestAddFriend(handler,id,position);
    }

    /**
     * Opens the text dialog filled with the view's text. It selects the size button matching the
     * shared static textSize: 18 picks small, 28 picks large, and anything else picks medium.
     * Because setSize writes textSize back, any other value is reset to 24.
     */
    public void setText(TextView textView, ChangeableView changeableView1) {
        tvEdit=textView;
        changeableView=changeableView1;
        etInput.setText(tvEdit.getText());
        if(ChangeableView.textSize==18){
            setSize(R.id.img_s);
        }else if(ChangeableView.textSize==28){
            setSize(R.id.img_l);
        }else{
            setSize(R.id.img_m);
        }
        rlTextEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Applies one of three sizes to the edited view, the input field and the static
     * ChangeableView.textSize, which is shared by every ChangeableView. An id other than small or
     * large falls through to medium (24). tvEdit must be non-null here.
     */
    public void setSize(int id){
        if(id==R.id.img_s){
            imgS.setBackgroundResource(R.drawable.icon_round_red);
            imgM.setBackgroundResource(R.drawable.icon_round_gray);
            imgL.setBackgroundResource(R.drawable.icon_round_gray);
            tvEdit.setTextSize(18);
            etInput.setTextSize(18);
            ChangeableView.textSize=18;
        }else if(id==R.id.img_l){
            imgS.setBackgroundResource(R.drawable.icon_round_gray);
            imgM.setBackgroundResource(R.drawable.icon_round_gray);
            imgL.setBackgroundResource(R.drawable.icon_round_red);
            tvEdit.setTextSize(28);
            etInput.setTextSize(28);
            ChangeableView.textSize=28;
        }else{
            imgS.setBackgroundResource(R.drawable.icon_round_gray);
            imgM.setBackgroundResource(R.drawable.icon_round_red);
            imgL.setBackgroundResource(R.drawable.icon_round_gray);
            tvEdit.setTextSize(24);
            etInput.setTextSize(24);
            ChangeableView.textSize=24;
        }
    }

    /**
     * Wraps a Runnable and only delegates run to it; startBackgroundJob uses it to run sticker
     * downloads off the calling thread.
     */
    private class CropJob implements Runnable{
        private final Runnable mJob;
        public CropJob(Runnable job){ mJob = job; }
        @Override
        public void run() { mJob.run(); }
    }

    /**
     * Starts a new, unpooled thread for each job, so each remote sticker gets its own thread.
     */
    public void startBackgroundJob(Runnable job) {
        Thread thread = new Thread(new CropJob(job));
        thread.start();
    }

}
