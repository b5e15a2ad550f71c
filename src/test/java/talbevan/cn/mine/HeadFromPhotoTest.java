/*
 * Tests the two ways of making a head from HeadEditActivity's upload chooser: album to crop, and
 * camera with its own cropper, both started for result and answered by hand with receiveResult.
 * Media is registered under MediaStore's authority, so the album lists rows the test adds and any
 * the app inserts. JpegCamera and MediaBitmaps shadow Camera and MediaStore.Images.Media so that a
 * shot is a real one-colour JPEG and stored pictures decode from their files. assertHead renders
 * rl_head and counts pixels close to the photo's colour, and refuseCrops makes the server answer
 * with a failure.
 */
package talbevan.cn.mine;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talbevan.cn.mine.activities.ClothesEditActivity;
import talbevan.cn.mine.activities.Crop3Activity;
import talbevan.cn.mine.activities.HeadEditActivity;
import talbevan.cn.mine.activities.PhotoListActivity;
import talbevan.cn.mine.activities.TakePhoteParentActivity;
import talbevan.cn.mine.ljphoto.ImageItem;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.views.SourceView;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A head from an album picture or a camera shot, cropped and drawn by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HeadFromPhotoTest.JpegCamera.class, HeadFromPhotoTest.MediaBitmaps.class})
public class HeadFromPhotoTest {
    // Both are recreated in setUp for every test.
    private Media media;
    private HeadEditActivity head;

    /** The host's media store: the album's rows, and the rows the app inserts; a row's file is opened by _data. */
    public static class Media extends ContentProvider {
        /**
         * Each row holds the columns in query's order; _id is the position plus one, which
         * openFile relies on to index back into the list.
         */
        final List<Object[]> rows = new ArrayList<>();

        void add(File file, String bucketId, String bucket, long date) {
            // The first add gets _id 1 and the third gets _id 3, whatever the bucket.
            rows.add(new Object[]{rows.size() + 1, file.getPath(), bucketId, bucket, date});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored and rows come back in insertion order,
            // so any sorting or bucket filtering in the album is done by the app.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "date_modified"});
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the path is kept from an insert; bucket is null and date 0, and the returned
            // uri carries the new row's _id.
            add(new File(values.getAsString(MediaStore.Images.Media.DATA)), null, null, 0);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Subtracting one turns the 1-based _id back into a list index; an unknown id throws
            // IndexOutOfBoundsException.
            File file = new File((String) rows.get((int) ContentUris.parseId(uri) - 1)[1]);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's camera: takePicture hands over a real JPEG of one colour. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because the shadow is created by Robolectric; camera sets it before the activity
         * opens.
         */
        static byte[] jpeg;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The JPEG callback is called at once on the calling thread; the shutter and raw
            // callbacks are skipped.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** The host's media store reads the picture a row names (Robolectric's hands back a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            // Opening through the resolver reaches Media.openFile, so the file a row names is what
            // gets decoded.
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void setUp() {
        TestServer.use();
        // Cleared so that the refused-upload test can check no head was set.
        MemoryData.setHeadInstance(null);
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        head = Robolectric.buildActivity(HeadEditActivity.class).setup().get();
    }

    @Test
    public void albumBucketPictureCroppedUploadedDrawsHead() throws Exception {
        // Before any picture is uploaded, confirm only shows a toast and the screen stays.
        head.findViewById(R.id.img_confire).performClick();
        assertEquals("您还未上传头像", ShadowToast.getTextOfLatestToast().toString());
        // Three one-colour pictures in two buckets; the dates are chosen so that newest first
        // gives b (300), c (200), a (100), the order asserted below.
        String a = image("Camera/a.png", 0xffc08060), b = image("Shots/b.png", 0xff30a050), c = image("Camera/c.png", 0xff4060d0);
        media.add(new File(a), "1", "Camera", 100);
        media.add(new File(b), "2", "Shots", 300);
        media.add(new File(c), "1", "Camera", 200);

        Intent toAlbum = choose(R.id.ll_headedit_photos);
        PhotoListActivity album = Robolectric.buildActivity(PhotoListActivity.class, toAlbum).setup().get();
        GridView grid = album.findViewById(R.id.gridview);
        assertEquals(Arrays.asList(b, c, a), paths(grid));
        album.findViewById(R.id.all).performClick();
        ShadowLooper.idleMainLooper();
        // The bucket list is shown in a dialog; its rows are read as title and count.
        ListView buckets = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < buckets.getChildCount(); i++) {
            View row = buckets.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.num)).getText());
        }
        assertEquals(Arrays.asList("所有图片 3张", "Shots 1张", "Camera 2张"), rows);
        // Row 2 is the Camera bucket; choosing it narrows the grid and renames the "all" button.
        buckets.performItemClick(buckets.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(c, a), paths(grid));
        assertEquals("Camera", ((TextView) album.findViewById(R.id.all)).getText().toString());

        // Index 1 of the Camera grid is a, whose colour assertHead expects.
        Crop3Activity crop = cropAndConfirm(album, 1);
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        // Results are handed on by hand: the crop's to the album, which then finishes, and the
        // album's to the head screen.
        shadowOf(album).receiveResult(crop.getIntent(), RESULT_OK, null);
        assertTrue(album.isFinishing());
        shadowOf(head).receiveResult(toAlbum, shadowOf(album).getResultCode(), null);
        assertHead(0xffc08060);
        // Once a head exists, the upload label changes.
        assertEquals("继续上传", ((TextView) head.findViewById(R.id.tv_upload)).getText().toString());
        head.findViewById(R.id.img_confire).performClick();
        assertEquals(ClothesEditActivity.class.getName(), shadowOf(head).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraShotCroppedUploadedDrawsHead() throws Exception {
        TakePhoteParentActivity take = camera(0xff6050b0);
        take.findViewById(R.id.bnt_takepicture).performClick();
        ShadowLooper.idleMainLooper();
        // After the shot, the cropper is shown on the same screen.
        assertEquals(View.VISIBLE, take.findViewById(R.id.cropper_layout).getVisibility());
        take.findViewById(R.id.btn_use).performClick();
        // The screen finishes only once the upload has been answered.
        TestServer.await(take::isFinishing);
        shadowOf(head).receiveResult(take.getIntent(), shadowOf(take).getResultCode(), null);
        assertHead(0xff6050b0);
    }

    @Test
    public void refusedCameraShotCanBeRetakenAndSentAgain() throws Exception {
        refuseCrops();
        TakePhoteParentActivity take = camera(0xff6050b0);
        // Two rounds show that retaking works after a refusal too, with the dialog hidden each
        // time.
        for (int i = 0; i < 2; i++) {
            // Reset so that a toast count above 0 means this round's toast.
            ShadowToast.reset();
            take.findViewById(R.id.btn_retake).performClick();
            take.findViewById(R.id.bnt_takepicture).performClick();
            ShadowLooper.idleMainLooper();
            take.findViewById(R.id.btn_use).performClick();
            TestServer.await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("识别失败，请重新拍照上传", ShadowToast.getTextOfLatestToast().toString());
            assertEquals(View.GONE, take.findViewById(R.id.rl_popwin).getVisibility());
        }
    }

    @Test
    public void unreadablePictureCropToastsAndCloses() throws Exception {
        File junk = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/junk.png");
        junk.getParentFile().mkdirs();
        // Three bytes that do not decode as an image.
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        media.add(junk, "1", "Camera", 100);
        PhotoListActivity album = Robolectric.buildActivity(PhotoListActivity.class, choose(R.id.ll_headedit_photos)).setup().get();
        Crop3Activity crop = cropAndConfirm(album, 0);
        assertEquals("图片已损坏或格式不正确..", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(View.GONE, crop.findViewById(R.id.rl_popwin).getVisibility());
    }

    @Test
    public void pictureServerRefusesShowsFailureAndNoHead() throws Exception {
        media.add(new File(image("Camera/a.png", 0xffc08060)), "1", "Camera", 100);
        refuseCrops();

        Intent toAlbum = choose(R.id.ll_headedit_photos);
        PhotoListActivity album = Robolectric.buildActivity(PhotoListActivity.class, toAlbum).setup().get();
        Crop3Activity crop = cropAndConfirm(album, 0);
        // A refused crop cancels, so the album stays open and no head is set or drawn.
        assertEquals(RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("识别失败,请检查:\n1.没有人脸"));
        shadowOf(album).receiveResult(crop.getIntent(), RESULT_CANCELED, null);
        assertFalse(album.isFinishing());
        assertNull(MemoryData.getHeadInstance());
        assertEquals(0, ((ViewGroup) head.findViewById(R.id.rl_head)).getChildCount());
    }

    /** The host's storage keeps nothing written to the crop's file, so the server gets no image. */
    private static void refuseCrops() throws Exception {
        // A link to /dev/null throws away whatever is written to this file, so the upload carries
        // no image.
        File saved = new File(Environment.getExternalStorageDirectory(), "mine/source.png");
        saved.getParentFile().mkdirs();
        Files.createSymbolicLink(saved.toPath(), Paths.get("/dev/null"));
    }

    /** Opens the camera, allowed, on a back camera that shoots one colour; its preview is laid out. */
    private TakePhoteParentActivity camera(int color) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0 for the activity to open.
        ShadowCamera.addCameraInfo(0, back);
        // The shot's bytes are read from a real JPEG file written in the given colour.
        JpegCamera.jpeg = Files.readAllBytes(new File(image("shot.jpg", color)).toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TakePhoteParentActivity take = Robolectric.buildActivity(TakePhoteParentActivity.class, choose(R.id.ll_headedit_camera)).setup().get();
        // The preview surface is given a size so that the camera preview can start.
        shadowOf((SurfaceView) take.findViewById(R.id.surfaceView)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        return take;
    }

    /** Clicks the album's picture at index, confirms the square crop and waits for the upload's answer. */
    private static Crop3Activity cropAndConfirm(PhotoListActivity album, int index) throws Exception {
        ((GridView) album.findViewById(R.id.gridview)).getChildAt(index).findViewById(R.id.imageView).performClick();
        // The crop is built from the Intent the album started for result, as Android would do.
        Crop3Activity crop = Robolectric.buildActivity(Crop3Activity.class, shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        // Idling lets the crop view finish loading the picture before confirm is clicked.
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btn_confire).performClick();
        TestServer.await(crop::isFinishing);
        return crop;
    }

    /** Opens the upload chooser, picks the album or the camera and returns the screen it starts. */
    private Intent choose(int id) {
        // The chooser hides once a choice is made, and the chosen screen is started for result.
        head.findViewById(R.id.upload).performClick();
        head.findViewById(id).performClick();
        assertEquals(View.GONE, head.findViewById(R.id.rl_popwin).getVisibility());
        return shadowOf(head).getNextStartedActivityForResult().intent;
    }

    /** Writes a picture of one colour (PNG, or JPEG by its name) under external storage; returns its path. */
    private static String image(String name, int color) throws Exception {
        // The name may include a folder: "Camera/a.png" becomes DCIM/Camera/a.png.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any name not ending in ".png" is written as JPEG.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private static List<String> paths(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Returns the paths in adapter order, which is the order shown in the grid.
            out.add(((ImageItem) grid.getAdapter().getItem(i)).getImagePath());
        }
        return out;
    }

    /** The head is drawn in rl_head: many pixels in the photo's colour, as the server paints the face. */
    private void assertHead(int color) {
        ShadowLooper.idleMainLooper();
        ViewGroup rlHead = head.findViewById(R.id.rl_head);
        // The head is drawn by a SourceView added as the first child of rl_head.
        assertTrue(rlHead.getChildAt(0) instanceof SourceView);
        Bitmap shot = Bitmap.createBitmap(rlHead.getWidth(), rlHead.getHeight(), Bitmap.Config.ARGB_8888);
        rlHead.draw(new Canvas(shot));
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int p = shot.getPixel(x, y);
                // A pixel matches when its red, green and blue differences add up to less than 12,
                // which allows for JPEG and scaling changes; for example, 0xffc18161 against
                // 0xffc08060 differs by 3.
                n += Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 12 ? 1 : 0;
            }
        }
        // More than 2000 matching pixels shows that a face-sized area was drawn, not a few stray
        // pixels.
        assertTrue("face pixels: " + n, n > 2000);
    }
}
