/*
 * Crop screen for a face photo. It decodes the file named by the "Uri" extra, scales it to the
 * screen width and shows it in a crop view fixed to a 1:1 ratio. Confirming shows the loading
 * overlay and, on a worker thread, crops the image, writes mine/source.png on external storage and
 * uploads it. The upload reports through handler to handleMessage, which returns RESULT_OK on
 * success and RESULT_CANCELED on failure or network error and finishes in both cases. A crop or
 * save exception instead hides the overlay, shows a toast and finishes.
 */
package talbevan.cn.mine.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cropper.CropImageView;
import com.cropper.util.Utils;

import talbevan.cn.mine.R;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.utils.F;
import talbevan.cn.mine.utils.ToastUtils;

/*
 三方剪切图片界面
 */

public class Crop3Activity extends BaseActivity implements View.OnClickListener, IHandlerCallback {

    CropImageView cropImageView;
    private RelativeLayout loading;
    private Bitmap mTempBitmap;
    /**
     * Built with the activity itself as the callback, so results of the upload started on the
     * worker thread reach handleMessage.
     */
    BaseHandler handler = new BaseHandler(this);
    /**
     * Source image path; stays null when the intent has no extras.
     */
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        loading = (RelativeLayout) findViewById(R.id.rl_popwin);
        cropImageView = (CropImageView) findViewById(R.id.capture);
        if (getIntent().getExtras() != null) {
            path = getIntent().getStringExtra("Uri");
        }
        // A failed decode gives null, which chageImage2 passes back as null, so the crop view then
        // gets no image.
        Bitmap bm = BitmapFactory.decodeFile(path);
        cropImageView.setImageBitmap(chageImage2(bm));
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
    }

    // Scales the bitmap so that its width matches the screen width
    private Bitmap chageImage2(Bitmap btp) {
        System.gc();
        Bitmap mBitmap = null;
        try {
            if (btp == null || btp.getWidth() < 0 || btp.getHeight() < 0)
                return null;
            Bitmap newbit;
            // Both branches scale by SCREENWIDTH / width, enlarging narrow images and shrinking
            // wide ones. With a 1080-pixel screen, a 540-wide bitmap is scaled by 2.0 and a
            // 2160-wide one by 0.5, and the height follows the same factor.
            if (btp.getWidth() < F.SCREENWIDTH) {
                float scaleWidth = ((float) F.SCREENWIDTH / btp.getWidth());
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                newbit = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, true);
                if (newbit != null) {
                    mBitmap = newbit;
                }
            } else {
                float scaleWidth = ((float) F.SCREENWIDTH / btp.getWidth());
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                newbit = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, true);
                if (newbit != null) {
                    mBitmap = newbit;
                }
            }

        } catch (OutOfMemoryError e) {
            // Running out of memory while scaling lands here, and the method then returns null.
            e.printStackTrace();
        }
        return mBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    public void startBackgroundJob(Runnable job) {
        new Thread(new CropJob(job)).start();
    }

    /**
     * Holds the job and runs it on the thread that startBackgroundJob creates.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confire: {
                loading.setVisibility(View.VISIBLE);
                Runnable crop = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap croppedImage = cropImageView.getCroppedImage();
                            String docPath = Environment.getExternalStorageDirectory() + "/mine/";
                            // This local path shadows the field. Every confirm writes the same
                            // fixed file, replacing the previous crop.
                            String path = Environment.getExternalStorageDirectory() + "/mine/source.png";
                            Utils.saveMyBitmap(Crop3Activity.this, docPath, path, croppedImage);
                            // The upload's outcome arrives in handleMessage; the overlay stays
                            // visible until then.
                            Utils.uploadFaceToServer(path, "asource.png", handler);
                            System.gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The view, the Toast and finish belong to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loading != null && loading.getVisibility() == View.VISIBLE) {
                                        loading.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(Crop3Activity.this, "图片已损坏或格式不正确..", Toast.LENGTH_SHORT).show();
                                    Crop3Activity.this.finish();
                                }
                            });
                        }
                    }
                };
                startBackgroundJob(crop);
            }
            break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Success hands RESULT_OK back to the caller with no data intent attached, then closes
            // the screen.
            case HandlerParamsConfig.HANDLER_REQUEST_UPLOADIMG_SUCCESS: {
                setResult(RESULT_OK);
                finish();
            }
            break;
            // Upload failure and network error share one path: hide the overlay, report
            // RESULT_CANCELED, show the long face-check hint and close.
            case HandlerParamsConfig.HANDLER_REQUEST_UPLOADIMG_FIAL:
            case HandlerParamsConfig.HANDLER_INTERNET_ERROR: {
                loading.setVisibility(View.GONE);
                setResult(RESULT_CANCELED);
                ToastUtils.show("识别失败,请检查:<br />1.没有人脸或人脸不完整<br />2.存在多张人脸<br />3.不是正面照<br />4.光线不足或照片不清晰", Toast.LENGTH_LONG);
                finish();
            }
            break;
        }
    }
}
