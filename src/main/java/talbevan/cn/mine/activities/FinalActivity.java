/*
 * Shows the figure assembled from the part objects held in MemoryData, drawn twice: a pannable,
 * zoomable view in picFinal and a fixed 1.5x view in rlHead. Both drawing methods pass the list
 * built by initData through Parts.getOrder and add a SourceView with a scale rate and an offset.
 * The picFinal copy is rebuilt on every drag or seekbar change from the shared rate and
 * touchDisdance fields. On confirmation both layouts are rendered to PNG files on background
 * threads, the parts are stored as strings through SPF, and the head image is uploaded. The upload
 * result, success or failure, sends the user to HomeActivity.
 */
package talbevan.cn.mine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cropper.util.Utils;

import talbevan.cn.mine.R;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.Parts;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.views.SourceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FinalActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IHandlerCallback {

    private RelativeLayout picFinal;
    private LinearLayout llSeekbar;
    private SeekBar seekbar;
    /**
     * Accumulated drag offset in pixels from ZoomListenter. It is added to the centering offset on
     * every redraw, so panning survives seekbar zoom changes.
     */
    private Disdance touchDisdance = new Disdance();
    private List<ArrayItem> list;
    private ArrayItem item;
    /**
     * orgRate is the fit rate computed once from picFinal, and rate is orgRate plus seekbar
     * progress / 100. For example, orgRate 0.8 with progress 50 gives 1.3.
     */
    private float orgRate, rate;
    /**
     * Ensures orgRate is computed only on the first draw, so later redraws keep zooming relative
     * to that first fit.
     */
    private boolean isfirst = true;
    private RelativeLayout rlPopwin, functionBar;
    private BaseHandler handler;
    private RelativeLayout color1;
    private RelativeLayout color2;
    private RelativeLayout color3;
    private RelativeLayout color4;
    private RelativeLayout color5;
    private RelativeLayout rlHead;
    private LinearLayout confireBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        initView();
        initData();
        handler = new BaseHandler(this);
        // Posted to each view's message queue so the drawing runs after the views are attached and
        // laid out, rather than inside onCreate.
        picFinal.post(new Runnable() {
            @Override
            public void run() {
                loadFinalPic();
            }
        });
        rlHead.post(new Runnable() {
            @Override
            public void run() {
                _loadFinalPic();
            }
        });

    }

    private void initData() {
        // Parts are added in a fixed order: head, hair, glasses, accessory, body, shoes, under,
        // up, background. Null parts are skipped, so the list can hold anywhere from zero to nine
        // items.
        list = new ArrayList<>();
        if (MemoryData.getHeadInstance() != null
                ) {
            list.add(MemoryData.getHeadInstance());
        }
        if (MemoryData.getHairInstance() != null
                ) {
            list.add(MemoryData.getHairInstance());
        }
        if (MemoryData.getGlassesInstance() != null
                ) {
            list.add(MemoryData.getGlassesInstance());
        }
        if (MemoryData.getClothesAccessoryInstance() != null
                ) {
            list.add(MemoryData.getClothesAccessoryInstance());
        }
        if (MemoryData.getBodyInstance() != null
        ) {
            list.add(MemoryData.getBodyInstance());
        }
        if (MemoryData.getClothesShoesInstance() != null) {
            list.add(MemoryData.getClothesShoesInstance());
        }
        if (MemoryData.getClothesUnderInstance() != null
                ) {
            list.add(MemoryData.getClothesUnderInstance());
        }
        if (MemoryData.getClothesUpInstance() != null
                ) {
            list.add(MemoryData.getClothesUpInstance());
        }
        if (MemoryData.getFinalBackground() != null
                ) {
            list.add(MemoryData.getFinalBackground());
        }
    }

    private void loadFinalPic() {
        // Clears the previous SourceView so that each drag or seekbar redraw replaces the figure
        // instead of stacking another one on top.
        picFinal.removeAllViews();

        item = Parts.getOrder(list);

        if (isfirst) {
            orgRate = Parts.getRateY(picFinal, item);
            rate = orgRate;
            isfirst = false;
        }
        Disdance disdance = Parts.getMidDis(picFinal, item, rate);
        // The centering offset for the current rate is shifted by the drag offset. For example, a
        // mid offset of (100,50) plus a drag of (-20,30) gives (80,80).
        disdance.xdis = touchDisdance.xdis + disdance.xdis;
        disdance.ydis = touchDisdance.ydis + disdance.ydis;
        SourceView sourceView = new SourceView(this);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sourceView.setData(item);
        sourceView.setRate(rate);
        sourceView.setDistance(disdance);
        picFinal.addView(sourceView);
    }

    /**
     * Draws once into rlHead at a fixed scale of 1.5 with no panning. It does not clear rlHead
     * first and is only called from onCreate.
     */
    private void _loadFinalPic() {

        item = Parts.getOrder(list);

        Disdance disdance = Parts.getMidDis(rlHead, item, 1.5f);
        // Only the vertical offset is overridden; the horizontal offset keeps the centering value
        // from getMidDis.
        disdance.ydis = 400;
        SourceView sourceView = new SourceView(this);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sourceView.setData(item);
        sourceView.setRate(1.5f);
        sourceView.setDistance(disdance);
        rlHead.addView(sourceView);

    }

    private void initView() {

        picFinal = (RelativeLayout) findViewById(R.id.pic_final);
        picFinal.setOnTouchListener(new ZoomListenter());

        llSeekbar = (LinearLayout) findViewById(R.id.ll_seekbar);

        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        rlPopwin = (RelativeLayout) findViewById(R.id.rl_popwin);
        functionBar = (RelativeLayout) findViewById(R.id.function_bar);
        confireBar = (LinearLayout) findViewById(R.id.confire_bar);
        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        color1 = (RelativeLayout) findViewById(R.id.color_1);
        color2 = (RelativeLayout) findViewById(R.id.color_2);
        color3 = (RelativeLayout) findViewById(R.id.color_3);
        color4 = (RelativeLayout) findViewById(R.id.color_4);
        color5 = (RelativeLayout) findViewById(R.id.color_5);
        // When the screen is reached from home, only the confirm bar shows. Otherwise the zoom
        // seekbar and function bar show for editing.
        if (SPF.isFromHome()) {
            llSeekbar.setVisibility(View.GONE);
            functionBar.setVisibility(View.GONE);
            confireBar.setVisibility(View.VISIBLE);
        } else {
            confireBar.setVisibility(View.GONE);
            llSeekbar.setVisibility(View.VISIBLE);
            functionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
               finish();
                break;
            case R.id.img_download:
                // This only opens the confirm popup; the saving work is done by btn_confire /
                // btn_confire_first.
                rlPopwin.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_confire:
            case R.id.btn_confire_first:
                rlPopwin.setVisibility(View.GONE);
                //保存各个图片为本地文件
                savePic(rlHead,false,"head");
                savePic(picFinal,false,"final");

                SPF.hasEnterApp();
                //存储各个部件对象至本地
                SPF.setHeadInstance(MemoryData.getHeadInstance().toString());
                SPF.sethairInstance(MemoryData.getHairInstance().toString());
                if (MemoryData.getGlassesInstance() != null) {
                    SPF.setglassesInstance(MemoryData.getGlassesInstance().toString());
                } else {
                    SPF.setglassesInstance(null);
                }
                SPF.setbodyInstance(MemoryData.getBodyInstance().toString());
                SPF.setclothesUpInstance(MemoryData.getClothesUpInstance().toString());
                SPF.setclothesUnderInstance(MemoryData.getClothesUnderInstance().toString());
                if (MemoryData.getClothesShoesInstance() != null) {
                    SPF.setclothesShoesInstance(MemoryData.getClothesShoesInstance().toString());
                } else {
                    SPF.setclothesShoesInstance(null);
                }
                if (MemoryData.getClothesAccessoryInstance() != null) {
                    SPF.setclothesAccessoryInstance(MemoryData.getClothesAccessoryInstance().toString());
                } else {
                    SPF.setclothesAccessoryInstance(null);
                }
                // Clearing this means the next visit to this screen shows the editing controls
                // (seekbar and function bar) in initView.
                SPF.setFromHome(false);
                break;
            // The first-visit cancel closes the screen, while btn_cancel only hides the popup.
            case R.id.btn_cancel_first:
                rlPopwin.setVisibility(View.GONE);
                finish();
                break;
            case R.id.btn_cancel:
                rlPopwin.setVisibility(View.GONE);
                break;
            case R.id.img_share:
                savePic(picFinal,true,"share");
                break;
            case R.id.color_1:
                // clearColor makes all five swatch highlights transparent, then the chosen one is
                // made opaque. Both layouts are recolored, so the saved images carry the chosen
                // background.
                clearColor();
                color1.setAlpha(1.0f);
                setColor(R.color.color_8);
                break;
            case R.id.color_2:
                clearColor();
                color2.setAlpha(1.0f);
                setColor(R.color.color_9);
                break;
            case R.id.color_3:
                clearColor();
                color3.setAlpha(1.0f);
                setColor(R.color.color_10);
                break;
            case R.id.color_4:
                clearColor();
                color4.setAlpha(1.0f);
                setColor(R.color.color_11);
                break;
            case R.id.color_5:
                clearColor();
                color5.setAlpha(1.0f);
                setColor(R.color.color_12);
                break;

        }

    }

    private void setColor(int colorId) {
        picFinal.setBackgroundColor(getResources().getColor(colorId));
        rlHead.setBackgroundColor(getResources().getColor(colorId));
    }

    private void clearColor() {
        color1.setAlpha(0f);
        color2.setAlpha(0f);
        color3.setAlpha(0f);
        color4.setAlpha(0f);
        color5.setAlpha(0f);

    }

    private void savePic(View v,final boolean share, final String type) {
        // The file name is the type plus the current millis, for example type "final" gives
        // <external storage>/mine/final<millis>.png. docPath is the directory alone, passed
        // separately to the Utils helpers.
        final String path = Environment.getExternalStorageDirectory() + "/mine/"+ type + System.currentTimeMillis() + ".png";
        final String docPath = Environment.getExternalStorageDirectory() + "/mine/";
        int rvWidth = v.getWidth();
        int rvHeight = v.getHeight();
        // The bitmap matches the view's current size. Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height, so the view must already be laid
        // out.
        final Bitmap bitmap = Bitmap.createBitmap(rvWidth, rvHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        Runnable crop = new Runnable() {
            @Override
            public void run() {
                try {
                   if (share){
                       Utils.shareMyBitmap(FinalActivity.this,docPath,path,bitmap);
                   }else {
                       Utils.saveMyBitmap(FinalActivity.this, docPath, path, bitmap);
                       // Only the head image records its path in SPF and is uploaded as head.png.
                       // The upload reports back through handler to handleMessage, which then
                       // leaves this screen.
                       if (type.equals("head")){
                           SPF.setHeadPath(path);
                           Utils.uploadimg(path, "head.png", handler,true);
                       }
                   }

                } catch (IOException e) {
                    // On an IOException nothing is sent to handler, so for the head image no
                    // upload starts and no navigation follows.
                    e.printStackTrace();
                }
            }
        };
        // 启动异步线程
        startBackgroundJob(crop);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Each redraw scales from the fixed orgRate rather than the previous rate. For example,
        // progress 25 gives orgRate + 0.25 regardless of earlier moves.
        rate = orgRate + progress / 100f;
        loadFinalPic();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Handles one-finger panning only; pointer-down and up events do nothing. Raw screen
     * coordinates are used, so deltas do not depend on where picFinal sits. Returning true keeps
     * MOVE events coming after DOWN.
     */
    class ZoomListenter implements View.OnTouchListener {
        private int lastX;
        private int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move adds the change since the last event. For example, a last raw x of
                    // 200 and a current x of 215 shift xdis by 15 before lastX becomes 215.
                    touchDisdance.xdis = touchDisdance.xdis + (int) event.getRawX() - lastX;
                    touchDisdance.ydis = touchDisdance.ydis + (int) event.getRawY() - lastY;

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    loadFinalPic();
                    break;
                case MotionEvent.ACTION_DOWN:/*用户按下时的坐标*/
                    lastY = (int) event.getRawY();
                    lastX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
            }
            return true;
        }

        private double spacing(MotionEvent event) {
            double x = event.getX(0) - event.getX(1);
            double y = event.getX(0) - event.getX(1);
            return Math.sqrt(x * x + y * y);
        }
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The figure is already saved on the phone, so Home opens as the only screen either way.
            case HandlerParamsConfig.UPLOAD_HEAD_SUCCESS:
            case HandlerParamsConfig.UPLOAD_HEAD_FAIL:
                startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }
    }

    public void startBackgroundJob(Runnable job) {
        // Each job gets its own new thread with no queue, so the head and final saves started on
        // confirm run concurrently.
        Thread thread = new Thread(new CropJob(job));
        thread.start();
    }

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
