/*
 * Shows a live camera preview on this SurfaceView once two things have both happened: start has
 * opened a camera and surfaceChanged has marked the surface ready. startPreview checks both, so
 * the two may arrive in either order. The previewing flag gates focusing and capture. takePicture
 * clears that flag because capture ends the preview. Focus results are drawn by the FocusView and
 * captured JPEG bytes go to the listener, so both must be set before setFocus or takePicture is
 * used.
 */
package talbevan.cn.mine.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：在 SurfaceView 上显示 android.hardware.Camera 的预览，可切换前后摄像头、自动对焦、拍照。
 * 预览在 surface 就绪后才开始，surface 销毁时相机释放。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    /**
     * 拍照完成，收到 JPEG 数据
     */
    public interface OnCameraStatusListener {
        void onCameraStopped(byte[] data);
    }

    // 1 后置摄像头，0 前置摄像头
    public int cameraPosition = 1;
    private Camera camera;
    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed; startPreview waits until it is true.
     */
    private boolean surfaceReady;
    /**
     * True only between a successful startPreview and the next stop or takePicture; it keeps the
     * preview from starting twice.
     */
    private boolean previewing;
    private FocusView focusView;
    private OnCameraStatusListener listener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 打开 cameraPosition 对应的摄像头，surface 已就绪则开始预览
     */
    public void start() {
        // A camera already held is kept, so to reopen with another facing, call stop first, as
        // setRotate does.
        if (camera != null) {
            return;
        }
        int facing = cameraPosition == 1 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Stays 0 when no camera has the wanted facing, so a device with only a back camera opens
        // that one when the front is asked for.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        // Turns the preview 90 degrees clockwise to suit a portrait screen.
        camera.setDisplayOrientation(90);
        // Returns early while the surface is not ready; surfaceChanged starts the preview later.
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        // Reset so that after the next start the preview can begin again.
        previewing = false;
    }

    /**
     * 切换前后摄像头
     */
    public void setRotate() {
        // Maps 1 to 0 and 0 to 1; the camera has to be reopened for the new facing to take effect.
        cameraPosition = 1 - cameraPosition;
        stop();
        start();
    }

    public void setFocus() {
        if (!previewing) {
            return;
        }
        focusView.beginFocus();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                focusView.endFocus(success);
            }
        });
    }

    /**
     * 拍一张 JPEG，数据交给 listener 的 onCameraStopped；拍照后预览停止
     */
    public void takePicture() {
        if (!previewing) {
            return;
        }
        // Cleared before capture so a second tap cannot start another capture; the preview is not
        // resumed here.
        previewing = false;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                listener.onCameraStopped(data);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    // surfaceChanged 总在 surfaceCreated 之后到来，在这里开始预览
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The preview display is going away, so the camera is released; start must be called again
        // to resume.
        stop();
    }
}
