/*
 * Outfit editor that shows the avatar built from the parts held in MemoryData and lets the user
 * switch among six part categories. A pager holds one page per category, and six navigator icons
 * select the page and highlight themselves. SourceView draws the avatar twice: once in the visible
 * rlBody and once in uploadBody, whose width is set from the combined item. reloadBody rebuilds
 * both views; it runs after the first layout and again whenever the reload callback fires.
 * Confirming opens FinalActivity and snapshots uploadBody to a PNG, which a background thread
 * saves, records in SPF and uploads.
 */
package talbevan.cn.mine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cropper.util.Utils;

import talbevan.cn.mine.R;
import talbevan.cn.mine.adapters.PagerAdapter;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.Parts;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.views.SourceView;
import talbevan.cn.mine.views.StalinViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClothesEditActivity extends BaseActivity implements View.OnClickListener, IHandlerCallback {
    private StalinViewPager mViewPager;
    private PagerAdapter adapter;
    /**
     * Tab titles in page order. Index i here is page i of the pager and navigator_{i+1} in
     * onClick, so the three must be reordered together.
     */
    private static final String[] TAGNAMES = {"发型", "眼镜", "上衣", "下装", "鞋子", "配饰"};
    /**
     * Fixed-size list backed by TAGNAMES and handed to the adapter; entries change only by
     * changing the array.
     */
    private List<String> mDataList = Arrays.asList(TAGNAMES);
    private RelativeLayout loading;
    /**
     * Created in onCreate after initBaseView and passed to the upload in savePic, so upload
     * results come back to this activity.
     */
    private BaseHandler handler;

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private ImageView img6;

    private RelativeLayout rlBody;
    private RelativeLayout uploadBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothesedit);
        initBaseView();
        handler = new BaseHandler(this);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void initBaseView() {
        mViewPager = (StalinViewPager) findViewById(R.id.vp_rightpart);
        adapter = new PagerAdapter(getSupportFragmentManager(), this, mDataList, 1);
        loading = (RelativeLayout) findViewById(R.id.loading);

        rlBody = (RelativeLayout) findViewById(R.id.rl_body);
        uploadBody = (RelativeLayout) findViewById(R.id.upload_body);

        mViewPager.setAdapter(adapter);
        // Paging is left to the navigator icons, which call setCurrentItem with fixed indexes 0 to
        // 5.
        mViewPager.setScrollAble(false);

        adapter.setupPagerData();
        // Posting defers reloadBody until the view is attached and the pending layout has run, so
        // rlBody and uploadBody have real sizes when they are handed to Parts.
        rlBody.post(new Runnable() {
            @Override
            public void run() {
                reloadBody();
            }
        });
        initNavigator();
    }

    private void initNavigator() {
        img1 = (ImageView) findViewById(R.id.navigator_1);
        img2 = (ImageView) findViewById(R.id.navigator_2);
        img3 = (ImageView) findViewById(R.id.navigator_3);
        img4 = (ImageView) findViewById(R.id.navigator_4);
        img5 = (ImageView) findViewById(R.id.navigator_5);
        img6 = (ImageView) findViewById(R.id.navigator_6);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // The snapshot in savePic is drawn on this thread before FinalActivity appears; only
            // the saving and uploading move to a worker thread.
            case R.id.img_confire: {
                Intent intent = new Intent(this, FinalActivity.class);
                startActivity(intent);
                savePic(uploadBody);
            }
            break;
            // Each navigator case first resets all six icons to their plain images, then gives the
            // tapped one its highlighted image and shows the matching page. For example,
            // navigator_3 highlights the top icon and selects page 2.
            case R.id.navigator_1:
                reloadNavigator();
                img1.setBackgroundResource(R.mipmap.icon_hair_click);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.navigator_2:
                reloadNavigator();
                img2.setBackgroundResource(R.mipmap.icon_glass_click);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.navigator_3:
                reloadNavigator();
                img3.setBackgroundResource(R.mipmap.icon_up_click);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.navigator_4:
                reloadNavigator();
                img4.setBackgroundResource(R.mipmap.icon_down_click);
                mViewPager.setCurrentItem(3);
                break;
            case R.id.navigator_5:
                reloadNavigator();
                img5.setBackgroundResource(R.mipmap.icon_shoe_click);
                mViewPager.setCurrentItem(4);
                break;
            case R.id.navigator_6:
                reloadNavigator();
                img6.setBackgroundResource(R.mipmap.icon_acc_click);
                mViewPager.setCurrentItem(5);
                break;
        }
    }

    /**
     * Collects the same layers as reloadBody, in the same order, into uploadBody. It also sets
     * uploadBody's width from Parts.getWidthLength(item), so the container, and the bitmap later
     * drawn from it, take the width computed for the combined item.
     */
    private void initUploadBody() {
        uploadBody.removeAllViews();
        List<ArrayItem> list = new ArrayList<>();
        if (MemoryData.getHeadInstance() != null) {
            list.add(MemoryData.getHeadInstance());
        }
        if (MemoryData.getHairInstance() != null) {
            list.add(MemoryData.getHairInstance());
        }
        if (MemoryData.getGlassesInstance() != null) {
            list.add(MemoryData.getGlassesInstance());
        }

        if (MemoryData.getClothesAccessoryInstance() != null) {
            list.add(MemoryData.getClothesAccessoryInstance());
        }
        if (MemoryData.getBodyInstance() != null) {
            list.add(MemoryData.getBodyInstance());
        }


        if (MemoryData.getClothesShoesInstance() != null) {
            list.add(MemoryData.getClothesShoesInstance());
        }
        if (MemoryData.getClothesUnderInstance() != null) {
            list.add(MemoryData.getClothesUnderInstance());
        }
        if (MemoryData.getClothesUpInstance() != null) {
            list.add(MemoryData.getClothesUpInstance());
        }
        // Parts.getOrder reduces the list to the one ArrayItem that SourceView receives; the rate
        // and Disdance derived from it for this container are set on the same view.
        ArrayItem item = Parts.getOrder(list);
        float rate = Parts.getRateY(uploadBody, item);
        Disdance disdance = Parts.getMidDis(uploadBody, item, rate);

        float width = Parts.getWidthLength(item);
        uploadBody.getLayoutParams().width = (int) width;
        SourceView sourceView = new SourceView(this);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sourceView.setData(item);
        sourceView.setRate(rate);
        sourceView.setDistance(disdance);
        uploadBody.addView(sourceView);
    }


    private void reloadNavigator() {
        img1.setBackgroundResource(R.mipmap.icon_hair);
        img2.setBackgroundResource(R.mipmap.icon_glass);
        img3.setBackgroundResource(R.mipmap.icon_up);
        img4.setBackgroundResource(R.mipmap.icon_down);
        img5.setBackgroundResource(R.mipmap.icon_shoe);
        img6.setBackgroundResource(R.mipmap.icon_acc);
    }

    /**
     * Clears rlBody and rebuilds it from whatever parts MemoryData holds now, skipping null slots,
     * so a part removed from MemoryData disappears on the next reload. It then rebuilds uploadBody
     * too, so the two views stay in step.
     */
    public void reloadBody() {
        rlBody.removeAllViews();
        List<ArrayItem> list = new ArrayList<>();
        // Add order is head, hair, glasses, accessory, body, shoes, lower, upper. initUploadBody
        // repeats this order, so change both together.
        if (MemoryData.getHeadInstance() != null) {
            list.add(MemoryData.getHeadInstance());
        }
        if (MemoryData.getHairInstance() != null) {
            list.add(MemoryData.getHairInstance());
        }
        if (MemoryData.getGlassesInstance() != null) {
            list.add(MemoryData.getGlassesInstance());
        }

        if (MemoryData.getClothesAccessoryInstance() != null) {
            list.add(MemoryData.getClothesAccessoryInstance());
        }
        if (MemoryData.getBodyInstance() != null) {
            list.add(MemoryData.getBodyInstance());
        }


        if (MemoryData.getClothesShoesInstance() != null) {
            list.add(MemoryData.getClothesShoesInstance());
        }
        if (MemoryData.getClothesUnderInstance() != null) {
            list.add(MemoryData.getClothesUnderInstance());
        }
        if (MemoryData.getClothesUpInstance() != null) {
            list.add(MemoryData.getClothesUpInstance());
        }
        ArrayItem item = Parts.getOrder(list);
        float rate = Parts.getRateY(rlBody, item);
        Disdance disdance = Parts.getMidDis(rlBody, item, rate);
        SourceView sourceView = new SourceView(this);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sourceView.setData(item);
        sourceView.setRate(rate);
        sourceView.setDistance(disdance);
        rlBody.addView(sourceView);
        initUploadBody();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void reload() {
        reloadBody();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first dismisses a visible loading overlay and finishes the activity only when no
        // overlay is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }


    private void savePic(View v) {
        // A millisecond timestamp gives each save a new file name. The path is stored in SPF
        // once the file is written.
        final String path = Environment.getExternalStorageDirectory() + "/mine/body" + System.currentTimeMillis() + ".png";
        final String docPath = Environment.getExternalStorageDirectory() + "/mine/";
        final int rvWidth = v.getWidth();
        final int rvHeight = v.getHeight();


        // ARGB_8888 uses 4 bytes per pixel, so a 720 by 1280 container needs about 3.7 MB.
        final Bitmap bitmap = Bitmap.createBitmap(rvWidth, rvHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        // Runs on a new thread. If saveMyBitmap throws IOException, the path is not stored and no
        // upload starts; the error is only printed.
        Runnable crop = new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.saveMyBitmap(ClothesEditActivity.this, docPath, path, bitmap);
                    SPF.setBodyPath(path);
                    Utils.uploadimg(path, "body.png", handler, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        startBackgroundJob(crop);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

        }

    }

    /**
     * Each job gets its own new thread; nothing queues or limits jobs.
     */
    public void startBackgroundJob(Runnable job) {
        new Thread(new CropJob(job)).start();
    }


    /**
     * Wrapper that runs the given job on the thread started by startBackgroundJob.
     */
    private class CropJob implements Runnable {
        private final Runnable mJob;

        public CropJob(Runnable job) {
            mJob = job;
        }

        @Override
        public void run() {
            mJob.run();
        }
    }

}
