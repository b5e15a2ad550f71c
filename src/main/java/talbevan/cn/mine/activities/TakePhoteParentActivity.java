/*
 * Runs a full-screen camera screen that takes a face photo, crops it to a square and uploads it.
 * CameraPreview hands the captured JPEG bytes to onCameraStopped, which rotates them according to
 * the camera position, saves a copy, loads the image into the CropImageView and switches to the
 * cropper layout. Tapping the use button shows the loading overlay and calls startCropper, which
 * saves the crop and uploads it on a background thread; the upload reports back through
 * BaseHandler to handleMessage. The overlay's visibility both blocks repeat taps and decides
 * whether handler results are acted on, and the accelerometer triggers a refocus only between
 * onResume and onPause.
 */
package talbevan.cn.mine.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cropper.CropImageView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.utils.F;
import talbevan.cn.mine.utils.FilePathManager;
import talbevan.cn.mine.utils.ToastUtils;
import talbevan.cn.mine.views.CameraPreview;
import talbevan.cn.mine.views.CropperImage;
import talbevan.cn.mine.views.FocusView;
import talbevan.cn.mine.views.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements the camera, sensor, click and handler callbacks itself, so every listener and the
 * handler wired up in onCreate call back into this same instance.
 */
public class TakePhoteParentActivity extends BaseActivity implements
		CameraPreview.OnCameraStatusListener, SensorEventListener, View.OnClickListener,
		IHandlerCallback {
	private static final String TAG = "TakePhoteParentActivity";

	CameraPreview mCameraPreview;
	CropImageView mCropImageView;

	/**
	 * Media store table that insertImage adds a row to for each saved file.
	 */
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Directory insertImage writes into; startCropper and finish rebuild the temp file path from
	 * the same FilePathManager.facePath.
	 */
	public static final String PATH = FilePathManager.facePath;
	boolean isRotated = false;
	RelativeLayout mTakePhotoLayout, mCropperLayout;

	private ImageView bntTakePic, rotate;
	private TextView btnCancel, btnUse, btnReTake;
	private BaseHandler handler;

	private SensorManager mSensorManager;
	private Sensor mAccel;
	private Bitmap mTempBitmap;

	private String img_id;

	/**
	 * Cleared on upload failure, on an exception inside startCropper and on the back key.
	 */
	private boolean isClicked = false;
	private RelativeLayout loading;

	private ImageView resultImg;
	private RelativeLayout backToTake;

	/**
	 * Previous accelerometer reading; onSensorChanged compares each new sample against it.
	 */
	private float mLastX = 0.0f;
	private float mLastY = 0.0f;
	private float mLastZ = 0.0f;
	/**
	 * Makes the first sample its own baseline, so that sample can never trigger a refocus.
	 */
	private boolean mInitialized = false;
	private RelativeLayout resultlayout;

	private LinearLayout back;
	private int count = 5;
	private LinearLayout mBack;

	/**
	 * Static reference to the most recently created activity, set in onCreate.
	 */
	public static TakePhoteParentActivity instance = null;
	/**
	 * Null until startCropper first runs, then "source.jpg"; startCropper and finish delete that
	 * file under facePath when it exists.
	 */
	private String tempFileName;
	private TextView judgefail;

	/**
	 * Read from the intent extra TYPE; stays 0 when the intent carries no extras.
	 */
	private int type;
	public static String TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_custom_photo);
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			this.type = this.getIntent().getExtras().getInt(TYPE);
		}

		instance = this;
		handler = new BaseHandler(this);

		bntTakePic = (ImageView) findViewById(R.id.bnt_takepicture);
		btnUse = (TextView) findViewById(R.id.btn_use);
		btnReTake = (TextView) findViewById(R.id.btn_retake);
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		rotate = (ImageView) findViewById(R.id.rotate);
		loading = (RelativeLayout) findViewById(R.id.rl_popwin);
		mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
		mCameraPreview = (CameraPreview) this.findViewById(R.id.surfaceView);
		FocusView focusView = (FocusView) this.findViewById(R.id.view_focus);
		mTakePhotoLayout = (RelativeLayout) findViewById(R.id.take_layout);
		mCropperLayout = (RelativeLayout) findViewById(R.id.cropper_layout);
		resultImg = (ImageView) this.findViewById(R.id.resultImg);
		backToTake = (RelativeLayout) this.findViewById(R.id.backToTake);
		resultlayout = (RelativeLayout) this.findViewById(R.id.resultlayout);
		back = (LinearLayout) this.findViewById(R.id.back);
		mBack = (LinearLayout) this.findViewById(R.id.mback);
		judgefail = (TextView) this.findViewById(R.id.judgefail);

		// Registering this as the status listener is what routes each captured frame to
		// onCameraStopped.
		mCameraPreview.setFocusView(focusView);
		mCameraPreview.setOnCameraStatusListener(this);
		mCropImageView.setGuidelines(1);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		bntTakePic.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnUse.setVisibility(View.VISIBLE);
		btnReTake.setVisibility(View.VISIBLE);

		bntTakePic.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnReTake.setOnClickListener(this);
		btnUse.setOnClickListener(this);
		rotate.setOnClickListener(this);
		backToTake.setOnClickListener(this);
		back.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isRotated) {
			isRotated = true;
		}
		// Every resume returns to the camera layout and restarts the preview, so a crop in
		// progress is dropped when the activity comes back to the foreground.
		showTakePhotoLayout();
		// Registered here and unregistered in onPause, so refocus requests only arrive while the
		// screen is visible.
		mSensorManager.registerListener(this, mAccel,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	public void takePhoto() {
		if (mCameraPreview != null)
			mCameraPreview.takePicture();
	}

	public void close(View v) {
		finish();
	}

	public void closeCropper(View v) {
		showTakePhotoLayout();
	}

	/**
	 * The three layouts are mutually exclusive, and only the camera layout keeps the preview
	 * running.
	 */
	private void showTakePhotoLayout() {
		mTakePhotoLayout.setVisibility(View.VISIBLE);
		mCropperLayout.setVisibility(View.GONE);
		resultlayout.setVisibility(View.GONE);
		mCameraPreview.start();
	}

	private void showCropperLayout() {
		mTakePhotoLayout.setVisibility(View.GONE);
		mCropperLayout.setVisibility(View.VISIBLE);
		resultlayout.setVisibility(View.GONE);
		mCameraPreview.stop();
	}

	private void showResultLayout() {
		mTakePhotoLayout.setVisibility(View.GONE);
		mCropperLayout.setVisibility(View.GONE);
		resultlayout.setVisibility(View.VISIBLE);
		mCameraPreview.stop();
		// Fills the result layout's failure text, using HTML line breaks to split it into numbered
		// points.
		judgefail.setText(Html.fromHtml("识别失败,请检查:<br />"
				+ "1.没有人脸或人脸不完整<br />" + "2.存在多张人脸<br />" + "3.不是正面照<br />"
				+ "4.光线不足或照片不清晰"));
	}

	public void startCropper() {
		// Takes the current crop from the view; the file-saving and upload steps below depend on
		// this bitmap.
		CropperImage cropperImage = mCropImageView.getCroppedImages();

		// A rotation of 0 passes the crop through Utils.rotate unchanged.
		Bitmap bitmap = Utils.rotate(cropperImage.getBitmap(), 0);

		long dateTaken = System.currentTimeMillis();
		// Removes the previous temp file and asks the media scanner to rescan that path, so the
		// gallery drops the stale entry.
		if (tempFileName != null) {
			File tempFile = new File(FilePathManager.facePath + tempFileName);
			if (tempFile.exists()) {
				tempFile.delete();
				Intent intent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						Uri.fromFile(tempFile));
				this.sendBroadcast(intent);
			}
		}

		int height = (int) cropperImage.getHeight();
		int width = (int) cropperImage.getWidth();

		tempFileName = "source.jpg";

		// A zero-sized crop skips saving and upload entirely, leaving the overlay visible and
		// isClicked set until the back key clears them.
		if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
			// scale the result view's height to the screen width
			int screenWidth = Utils.getWidthInPx(this);
			// Sizes the preview to the screen width, e.g. a 540x720 crop on a 1080-pixel screen
			// gives a scale of 2.0 and a height of 1440.
			float scaleWidth = (float) screenWidth / bitmap.getWidth();
			ViewGroup.LayoutParams lp = resultImg.getLayoutParams();
			lp.height = (int) (bitmap.getHeight() * scaleWidth);
			resultImg.setLayoutParams(lp);

			final String docPath = Environment.getExternalStorageDirectory()
					+ "/mine/";
			final String path = Environment.getExternalStorageDirectory()
					+ "/mine/source.png";
			try {
				// Writes the crop as PNG with isOrigin false to PATH/source.jpg, inserts a media
				// row and returns its Uri; exceptions from this step or the next land in the catch
				// below.
				Uri uri = insertImage(getContentResolver(), tempFileName,
						dateTaken, PATH, tempFileName, bitmap, null, false);
				mTempBitmap = MediaStore.Images.Media
						.getBitmap(getContentResolver(), uri);
				// Writes the bitmap to /mine/source.png, the file the upload thread reads, so this
				// must finish before the thread starts.
				com.cropper.util.Utils.saveMyBitmap(null, docPath, path, mTempBitmap);

				// The network upload runs off the UI thread, and its result comes back to
				// handleMessage through handler.
				new Thread() {
					@Override
					public void run() {
						super.run();

						com.cropper.util.Utils.uploadFaceToServer(path, "source.png", handler);
					}
				}.start();

				resultImg.setImageBitmap(MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri));
			} catch (Exception e) {
				e.printStackTrace();
				isClicked = false;
				if (loading != null && loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				ToastUtils.show(e.toString());
			}
		}
	}

	@Override
	public void onCameraStopped(byte[] imgData) {
		Log.i("TAG", "==onCameraStopped==");
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0,
				imgData.length);
		
		Bitmap btp = null;
		// Picks the rotation from cameraPosition: 90 degrees when it equals 1, otherwise 270.
		if(mCameraPreview.cameraPosition==1){
			btp = Utils.rotate(bitmap, 90);
		}
		else{
			btp = Utils.rotate(bitmap, 270);
		}
		long dateTaken = System.currentTimeMillis();
		// Names the file after the capture time, using kk for the 24-hour clock.
		String filename = DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken)
				.toString() + ".jpg";
		// Saves the rotated frame with isOrigin true; the returned Uri is not used.
		insertImage(this.getContentResolver(), filename, dateTaken, PATH,
				filename, btp, imgData, true);
		try {
			// Fixing the aspect ratio at 1:1 forces a square crop; if this step throws, the
			// message is only logged and the cropper layout is still shown.
			mCropImageView.setImageBitmap(chageImage2(btp));
			mCropImageView.setAspectRatio(1, 1);
			mCropImageView.setFixedAspectRatio(true);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
		showCropperLayout();
	}

	// ***********固定图片的长和宽*******************//
	private Bitmap chageImage2(Bitmap btp) {
		System.gc();
		Bitmap mBitmap = null;
		// A null bitmap shows a toast, finishes the activity and returns null.
		if (btp == null) {
			ToastUtils.show("图片格式错误");
			this.finish();
		} else {
			try {

				if (btp.getWidth() >= 0 && btp.getHeight() >= 0) {
					// Upscales only images narrower than the screen, e.g. 720x960 with SCREENWIDTH
					// 1080 gives a scale of 1.5 and 1080x1440; wider images are returned as is,
					// not shrunk.
					float scaleWidth = (float) F.SCREENWIDTH / btp.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleWidth);

					if (btp.getWidth() < F.SCREENWIDTH) {
						Bitmap newbit = Bitmap.createBitmap(btp, 0, 0,
								btp.getWidth(), btp.getHeight(), matrix, true);
						if (newbit != null) {
							mBitmap = newbit;
						}
					} else {
						mBitmap = btp;
					}

				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return mBitmap;
	}

	// ***********固定图片的长和宽*******************//
	private Bitmap chageImage2(String path) {
		System.gc();
		Bitmap mBitmap = null;
		try {

			// Turns the EXIF orientation tag into a rotation angle; any other value leaves degree
			// at 0.
			ExifInterface exifInterface = new ExifInterface(path);
			String strModel = exifInterface
					.getAttribute(ExifInterface.TAG_MODEL);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);

			int degree = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

			// Decodes in two passes: the first reads only the dimensions into outWidth and
			// outHeight, the second decodes the full image at sample size 1.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 1;
			BitmapFactory.decodeFile(path, opts);

			opts.inJustDecodeBounds = false;

			if (opts.outWidth >= 0 && opts.outHeight >= 0) {
				opts.inJustDecodeBounds = false;

				Bitmap bm = BitmapFactory.decodeFile(path, opts);
				// Once an EXIF rotation is applied the image is returned without screen-width
				// scaling; scaling happens only in the unrotated branch.
				if (degree > 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(degree);
					Bitmap rotateResult = Bitmap.createBitmap(bm, 0, 0,
							opts.outWidth, opts.outHeight, matrix, true);
					if (rotateResult != null) {
						bm.recycle();
						bm = rotateResult;
						mBitmap = bm;

					}
				} else {
					float scaleWidth = (float) F.SCREENWIDTH / opts.outWidth;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleWidth);

					if (opts.outWidth < F.SCREENWIDTH) {
						Bitmap newbit = Bitmap.createBitmap(bm, 0, 0,
								opts.outWidth, opts.outHeight, matrix, true);
						if (newbit != null) {
							bm.recycle();
							mBitmap = newbit;
							bm = newbit;
						}
					} else {
						// Images at least as wide as the screen are decoded from the file a second
						// time instead of reusing bm.
						mBitmap = BitmapFactory.decodeFile(path, opts);
					}

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Writes source as PNG, or the raw jpegData when source is null, into directory/filename, then
	 * registers the file in the media store. Returns null when writing throws an IO error or the
	 * insert throws.
	 */
	private Uri insertImage(ContentResolver cr, String name, long dateTaken,
			String directory, String filename, Bitmap source, byte[] jpegData,
			boolean isOrigin) {
		OutputStream outputStream = null;
		String filePath = directory + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			// Deleting an existing file lets createNewFile succeed; if it still returns false,
			// nothing is written but the media row is inserted anyway.
			if (file.exists()) {
				file.delete();
			}
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					// isOrigin selects quality 100 or 50, but PNG is lossless and Android ignores
					// the quality value for it.
					if (isOrigin) {
						source.compress(Bitmap.CompressFormat.PNG, 100,
								outputStream);
					} else {
						source.compress(Bitmap.CompressFormat.PNG, 50,
								outputStream);
					}
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			Log.e(TAG,ex.getMessage());
			return null;
		} catch (IOException ex) {
			Log.e(TAG,ex.getMessage());
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		// The row's DATA points at the written file, and MIME_TYPE is image/png even when the name
		// ends in .jpg.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATA, filePath);

		Uri value = null;
		try {
			value = cr.insert(IMAGE_URI, values);
		} catch (Exception e) {
		}
		return value;// 返回url
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mInitialized = true;
		}
		// Compares consecutive samples, e.g. x going from 0.1 to 1.0 gives a delta of 0.9, above
		// 0.8, so a refocus is requested.
		float deltaX = Math.abs(mLastX - x);
		float deltaY = Math.abs(mLastY - y);
		float deltaZ = Math.abs(mLastZ - z);

		// refocus when the device moves noticeably
		if (deltaX > 0.8 || deltaY > 0.8 || deltaZ > 0.8) {
			mCameraPreview.setFocus();
		}

		// Storing every sample means slow drift across many updates never reaches the threshold;
		// only a jump between two samples does.
		mLastX = x;
		mLastY = y;
		mLastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();

			break;
		case R.id.back:
			finish();
			break;
		case R.id.rotate:
			mCameraPreview.setRotate();
			break;
		case R.id.bnt_takepicture:
			takePhoto();
			break;
		case R.id.mback:
			finish();
			break;
		case R.id.btn_retake:
			showTakePhotoLayout();
			break;
		case R.id.btn_use:

			// A visible overlay means an upload is already in progress, so a second tap is
			// ignored.
			if (loading != null && loading.getVisibility() == View.VISIBLE) {
				return;
			}
			loading.setVisibility(View.VISIBLE);
			// isClicked is reset in onKeyDown and when the upload fails, so startCropper runs at
			// most once per upload.
			if (!isClicked) {
				isClicked = true;
				startCropper();

			}

			break;
		case R.id.backToTake:
			showTakePhotoLayout();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {

		// Results are dropped while finishing or once the overlay is hidden, for example after the
		// back key cancelled the wait.
		if (isFinishing() || loading == null
				|| loading.getVisibility() != View.VISIBLE) {
			return;
		}

		switch (msg.what) {
		case HandlerParamsConfig.HANDLER_INTERNET_ERROR:
		case HandlerParamsConfig.HANDLER_REQUEST_UPLOADIMG_FIAL:
			isClicked = false;
			loading.setVisibility(View.GONE);

			ToastUtils.show("识别失败，请重新拍照上传");
			break;

		case HandlerParamsConfig.HANDLER_REQUEST_UPLOADIMG_SUCCESS:
			// Stores the server's ArrayItem through setInstance and returns RESULT_OK to the
			// caller before closing.
			ArrayItem item = (ArrayItem) msg.obj;
			ArrayItem.setInstance(item);
			loading.setVisibility(View.GONE);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity when no upload is pending; otherwise it only hides the
		// overlay, so a late upload result is ignored. False is returned, so the key is reported
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isClicked = false;
			if (loading != null && loading.getVisibility() == View.GONE) {
				this.finish();
			} else
				loading.setVisibility(View.GONE);
		}

		return false;
	}

	@Override
	public void finish() {
		// Deletes the temp source.jpg on every exit path that goes through finish, including a
		// successful upload, and tells the media scanner about it.
		super.finish();

		if (tempFileName != null) {
			File tempFile = new File(FilePathManager.facePath + tempFileName);
			if (tempFile.exists()) {
				tempFile.delete();
				Intent intent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						Uri.fromFile(tempFile));
				this.sendBroadcast(intent);
			}
		}

	}

}
