/*
 * Drives the figure flow end to end under Robolectric against TestServer. newFigure logs a fresh
 * user in through ServiceHttpHelper, uploads a one-colour face photo and walks HeadEditActivity to
 * the Intent that opens ClothesEditActivity; dressing then waits for the materials to load. The
 * tests tap navigator tabs and grid cells, render views into bitmaps and count pixels of known
 * colours to check what the preview, FinalActivity and HomeActivity draw. The server's copy of the
 * user is read back through onServer, a friend search by the run's unique nickname. setUp empties
 * MemoryData and sets SPF's from-home flag before each test.
 */
package talbevan.cn.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cropper.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

import talbevan.cn.mine.activities.ActivityStartup;
import talbevan.cn.mine.activities.ClothesEditActivity;
import talbevan.cn.mine.activities.FinalActivity;
import talbevan.cn.mine.activities.GenderActivity;
import talbevan.cn.mine.activities.HeadEditActivity;
import talbevan.cn.mine.activities.HomeActivity;
import talbevan.cn.mine.activities.MakeComicActivity;
import talbevan.cn.mine.adapters.PagerAdapter;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.FriendList;
import talbevan.cn.mine.models.FriendListItem;
import talbevan.cn.mine.models.UserItem;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.views.StalinViewPager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Dressing the figure, confirming and finishing it, and the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FigureTest {
    /** The photo's colour, which the stand-in gives the face; the others are the boy's drawings. */
    private static final int FACE = 0x33aa66, BODY = 0xf2c8a0, UP = 0x3d7ebf, UNDER = 0x34495e, HAIR = 0x3b2a20,
            HAIR2 = 0x1c1c1c, RED_UP = 0xc0392b, SHOES = 0xe74c3c, HAT = 0x2e86c1;
    /**
     * NAV, MARKED and PLAIN are parallel by index: entry k is the k-th tab, which dress asserts
     * opens pager page k, plus that tab's selected and unselected backgrounds.
     */
    private static final int[] NAV = {R.id.navigator_1, R.id.navigator_2, R.id.navigator_3, R.id.navigator_4,
            R.id.navigator_5, R.id.navigator_6};
    private static final int[] MARKED = {R.mipmap.icon_hair_click, R.mipmap.icon_glass_click, R.mipmap.icon_up_click,
            R.mipmap.icon_down_click, R.mipmap.icon_shoe_click, R.mipmap.icon_acc_click};
    private static final int[] PLAIN = {R.mipmap.icon_hair, R.mipmap.icon_glass, R.mipmap.icon_up, R.mipmap.icon_down,
            R.mipmap.icon_shoe, R.mipmap.icon_acc};
    /**
     * Set by newFigure to a fresh value per call, and read by onServer, so onServer only works
     * after newFigure has run.
     */
    private String nickname;

    @Before
    public void setUp() {
        TestServer.use();
        // confirmSavesTheFigureAndUploadsItAsTheBodyPicture expects the body file under external
        // storage, so the write permission is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemoryData.cleanData(); // a new process
        // This is the default for every test; finishMovesScalesColoursAndSavesTheFigure sets it
        // back to false, and homeShowsTheUserAndLeadsOn checks how Home's buttons change it.
        SPF.setFromHome(true);
    }

    /** The first message the request sends its handler. */
    private static Message reply(Consumer<Handler> request) {
        // A one-element array lets the anonymous handler hand its result out of an
        // effectively-final local.
        Message[] got = new Message[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original Message once
                // handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        });
        try {
            // Returns as soon as any message has arrived; an interrupt is rethrown as an
            // AssertionError so the helper's callers need not declare it.
            TestServer.await(() -> got[0] != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return got[0];
    }

    /** This user as the server shows him to others, through the app's friend search. */
    private FriendListItem onServer() {
        // The nickname is unique per run, so the first hit of the search is this user.
        return ((FriendList) reply(h -> ServiceHttpHelper.requestFriend(h, 1, 20, "0", nickname)).obj).data.get(0);
    }

    private static byte[] download(String url) throws Exception {
        // The whole response body is read so tests can compare the server's copy byte for byte
        // with the local file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void writePng(File file, int rgb) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Alpha is forced to 0xff so that count(bitmap, rgb) can match the pixels exactly; PNG is
        // lossless, so the colour survives the file unchanged.
        bitmap.eraseColor(0xff000000 | rgb);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A signed-in boy with a nickname and a head drawn from his photo, sent on by HeadEditActivity to the clothes. */
    private Intent newFigure() throws Exception {
        // nanoTime makes each figure a new user; the open id sent to login is "o" followed by the
        // nickname, which homeShowsTheUserAndLeadsOn reuses.
        nickname = "fig" + System.nanoTime();
        UserItem user = (UserItem) reply(h -> ServiceHttpHelper.requestLogin(h, "o" + nickname)).obj;
        // SPF is filled before the update is sent, since the update request receives nothing but
        // its handler.
        SPF.setAC(user.accesstoken);
        SPF.setUserId(user.uid);
        SPF.setNickName(nickname);
        SPF.setGender("1");
        reply(ServiceHttpHelper::requestUserInfoUpdate);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        writePng(photo, FACE);
        reply(h -> Utils.uploadFaceToServer(photo.getPath(), "source.png", h));
        HeadEditActivity head = Robolectric.buildActivity(HeadEditActivity.class).setup().get();
        // The photos button starts a screen for result; handing back RESULT_OK with no data makes
        // HeadEditActivity use the face already uploaded, and idling the looper lets that result
        // be handled before confirm is clicked.
        head.findViewById(R.id.ll_headedit_photos).performClick();
        shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Confirm starts the clothes screen; its Intent is returned so the caller can build
        // ClothesEditActivity from it.
        head.findViewById(R.id.img_confire).performClick();
        return shadowOf(head).getNextStartedActivity();
    }

    private ClothesEditActivity dressing() throws Exception {
        ClothesEditActivity clothes = Robolectric.buildActivity(ClothesEditActivity.class, newFigure()).setup().get();
        // The first hair is set in MemoryData only once the materials have arrived, so its
        // presence shows that loading is over.
        TestServer.await(() -> MemoryData.getHairInstance() != null);
        return clothes;
    }

    /** The view as drawn after the pending layout. */
    private static Bitmap shot(View view) {
        // Idling runs the pending layout first; without it the width or height can be 0, and
        // createBitmap rejects a zero size.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the opaque colour rgb; for -1, pixels not transparent. */
    private static int count(Bitmap bitmap, int rgb) {
        // A pixel counts only on an exact match, so blended edge pixels are left out; for example,
        // rgb 0x3b2a20 matches only 0xff3b2a20. The colour constants are 24-bit and never -1, so
        // -1 is free to mean any pixel with nonzero alpha.
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : px) {
            n += (rgb == -1 ? p >>> 24 != 0 : p == (0xff000000 | rgb)) ? 1 : 0;
        }
        return n;
    }

    private static int count(View view, int rgb) {
        return count(shot(view), rgb);
    }

    private static int differ(Bitmap a, Bitmap b) {
        // Counts differing pixels over a's size, so b must be at least as wide and as tall as a.
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    private static View grid(ClothesEditActivity clothes, int page, int id) {
        StalinViewPager pager = (StalinViewPager) clothes.findViewById(R.id.vp_rightpart);
        // Looks id up inside the content of the given page, as the pager's adapter holds it.
        return ((PagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(id);
    }

    /** Cell i of the page, once its two materials are bound. */
    private static View cell(ClothesEditActivity clothes, int page, int i) throws InterruptedException {
        RecyclerView grid = (RecyclerView) grid(clothes, page, R.id.grid_recycler);
        // The test user has exactly two materials in each category, so two children is the full
        // grid; a tag on the second cell marks that its binding has finished.
        TestServer.await(() -> grid.getChildCount() == 2 && grid.getChildAt(1).getTag() != null);
        return grid.getChildAt(i);
    }

    private static void tap(ClothesEditActivity clothes, int page, int i) throws InterruptedException {
        // The tab is clicked first so that its page is the current one before its cell is looked
        // up.
        clothes.findViewById(NAV[page]).performClick();
        cell(clothes, page, i).performClick();
    }

    @Test
    public void dress() throws Exception {
        ClothesEditActivity clothes = dressing();
        StalinViewPager pager = (StalinViewPager) clothes.findViewById(R.id.vp_rightpart);
        // One page per entry of NAV.
        assertEquals(6, pager.getAdapter().getCount());
        // Index 1 is the glasses tab, which has no known colour, so 0 there makes the check below
        // fall back to any drawn pixel.
        int[] firstColour = {HAIR, 0, UP, UNDER, SHOES, HAT};
        for (int k = 5; k >= 0; k--) {
            clothes.findViewById(NAV[k]).performClick();
            assertEquals(k, pager.getCurrentItem());
            for (int j = 0; j < 6; j++) {
                // Drawables loaded from the same resource share one ConstantState, so assertSame
                // shows which icon is the tab's background: the marked icon only on the open tab.
                assertSame(clothes.getDrawable(j == k ? MARKED[j] : PLAIN[j]).getConstantState(),
                        clothes.findViewById(NAV[j]).getBackground().getConstantState());
            }
            // the boy's two materials of the category, drawn
            assertTrue(count(cell(clothes, k, 1), -1) > 0);
            assertTrue(count(cell(clothes, k, 0), firstColour[k] == 0 ? -1 : firstColour[k]) > 0);
        }
        // All six pages have loaded, so the activity's loading view is hidden.
        assertEquals(View.GONE, clothes.findViewById(R.id.loading).getVisibility());
        // head, body, default clothes and the first hair, chosen for the new figure
        View preview = clothes.findViewById(R.id.rl_body);
        // The new figure's preview already shows the face, body, default clothes and the first
        // hair.
        for (int rgb : new int[]{FACE, BODY, UP, UNDER, HAIR}) {
            assertTrue(count(preview, rgb) > 0);
        }
        // Choosing hair 1 replaces hair 0 completely, and the chosen cell shows its iv_point mark.
        tap(clothes, 0, 1);
        assertTrue(count(preview, HAIR2) > 0);
        assertEquals(0, count(preview, HAIR));
        assertTrue(cell(clothes, 0, 1).findViewById(R.id.iv_point).isShown());
        // Page 2 holds the upper clothes; the second one replaces the default.
        tap(clothes, 2, 1);
        assertTrue(count(preview, RED_UP) > 0);
        assertEquals(0, count(preview, UP));
        // glasses and accessories come off at a second tap
        tap(clothes, 1, 0);
        assertNotNull(MemoryData.getGlassesInstance());
        tap(clothes, 1, 0);
        assertNull(MemoryData.getGlassesInstance());
        tap(clothes, 5, 0);
        assertTrue(count(preview, HAT) > 0);
        tap(clothes, 5, 0);
        assertEquals(0, count(preview, HAT));
    }

    @Test
    public void failedPageAsksAgainWhenItsLoadingViewIsTapped() throws Exception {
        ClothesEditActivity clothes = dressing();
        // With a refused token the accessories page fails to load; the real token is restored
        // before the retry.
        String token = SPF.getAC();
        SPF.setAC("expired");
        clothes.findViewById(NAV[5]).performClick();
        View loading = grid(clothes, 5, R.id.loading);
        // hidden before the reply comes, so the refused request is seen to show it again
        loading.setVisibility(View.GONE);
        // Waits for the refused request to make the loading view visible again.
        TestServer.await(() -> loading.getVisibility() == View.VISIBLE);
        SPF.setAC(token);
        // A tap on the loading view asks again, this time with a valid token; cell waits until
        // both materials are bound, and the view is then hidden.
        loading.performClick();
        cell(clothes, 5, 1);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void confirmSavesTheFigureAndUploadsItAsTheBodyPicture() throws Exception {
        ClothesEditActivity clothes = dressing();
        clothes.findViewById(R.id.img_confire).performClick();
        // Confirm moves straight on to FinalActivity while the save and the upload go on.
        assertEquals(FinalActivity.class.getName(), shadowOf(clothes).getNextStartedActivity().getComponent().getClassName());
        TestServer.await(() -> SPF.getBodyPath() != null); // stored once the file is written
        File body = new File(SPF.getBodyPath());
        // The body picture is written to a "mine" folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mine"), body.getParentFile());
        // The server's body picture must be byte-identical to the local file.
        TestServer.await(() -> onServer().body_img_url != null);
        assertArrayEquals(Files.readAllBytes(body.toPath()), download(onServer().body_img_url));
        Bitmap png = BitmapFactory.decodeFile(body.getPath());
        // The PNG is as wide as the upload_body view, from which it is drawn.
        assertEquals(clothes.findViewById(R.id.upload_body).getWidth(), png.getWidth());
        for (int rgb : new int[]{FACE, BODY, UP, UNDER, HAIR}) {
            assertTrue(count(png, rgb) > 0);
        }
    }

    @Test
    public void finishMovesScalesColoursAndSavesTheFigure() throws Exception {
        ClothesEditActivity clothes = dressing();
        SPF.setFromHome(false); // as Home's clothes button leaves it
        clothes.findViewById(R.id.img_confire).performClick();
        // FinalActivity is built from the Intent that confirm started, so it gets whatever
        // ClothesEditActivity put in it.
        FinalActivity fin = Robolectric.buildActivity(FinalActivity.class, shadowOf(clothes).getNextStartedActivity()).setup().get();
        View pic = fin.findViewById(R.id.pic_final);
        Bitmap before = shot(pic);
        assertTrue(count(before, BODY) > 0);
        // The figure shifts 20 pixels right, so the new shot from x = 20 and the old one from x =
        // 0 are compared over width - 20 columns; for a 320-pixel view that is 300 columns.
        int w = pic.getWidth() - 20, h = pic.getHeight();
        // Down at (100, 100) and move to (120, 100) is a drag of 20 pixels right and none down.
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 100, 0));
        // the figure moved 20 pixels right (some edge pixels round differently)
        assertTrue(differ(Bitmap.createBitmap(shot(pic), 20, 0, w, h), Bitmap.createBitmap(before, 0, 0, w, h)) < 20);
        ((SeekBar) fin.findViewById(R.id.seekbar)).setProgress(50);
        // After the seek bar is set to 50, the face covers more than 1.5 times as many pixels as
        // before.
        assertTrue(count(pic, FACE) > count(before, FACE) * 1.5);
        // Swatch i goes with colour i. Pixel (0, 0) is read as the background, and only the chosen
        // swatch has alpha 1, the rest 0.
        int[] swatches = {R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4, R.id.color_5};
        int[] colours = {R.color.color_8, R.color.color_9, R.color.color_10, R.color.color_11, R.color.color_12};
        for (int i = 0; i < 5; i++) {
            fin.findViewById(swatches[i]).performClick();
            assertEquals(fin.getColor(colours[i]), shot(pic).getPixel(0, 0));
            for (int j = 0; j < 5; j++) {
                assertEquals(i == j ? 1f : 0f, fin.findViewById(swatches[j]).getAlpha(), 0);
            }
        }
        // Download opens a dialog; cancel hides it and saves nothing, so the first run is still
        // not marked done.
        View dialog = fin.findViewById(R.id.rl_popwin);
        fin.findViewById(R.id.img_download).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        fin.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(SPF.isFirstTime());

        // The upload's reply is handled off the test thread, so crashes there are caught by a
        // default handler and checked at the end, after the previous handler is restored.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        fin.findViewById(R.id.img_download).performClick();
        // Confirm hides the dialog and starts saving and uploading the head.
        fin.findViewById(R.id.btn_confire).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        // The head is saved locally and on the server; the two copies must match byte for byte.
        TestServer.await(() -> SPF.getheadPath() != null && onServer().head_img_url != null);
        File head = new File(SPF.getheadPath());
        assertArrayEquals(Files.readAllBytes(head.toPath()), download(onServer().head_img_url));
        assertTrue(count(BitmapFactory.decodeFile(head.getPath()), FACE) > 0);
        // the upload's answer opens Home as the one screen of a fresh task
        TestServer.await(() -> shadowOf(fin).peekNextStartedActivity() != null);
        Intent home = shadowOf(fin).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(fin.isFinishing());
        // One image whose name starts with "final" is saved in the head picture's folder.
        File[] finals = head.getParentFile().listFiles((d, name) -> name.startsWith("final"));
        assertEquals(1, finals.length);
        // The file may still be being written, so the test waits until it decodes.
        TestServer.await(() -> BitmapFactory.decodeFile(finals[0].getPath()) != null);
        Bitmap saved = BitmapFactory.decodeFile(finals[0].getPath());
        // The last swatch chosen, color_12, is the saved image's background.
        assertEquals(fin.getColor(R.color.color_12), saved.getPixel(0, 0));
        assertTrue(count(saved, FACE) > 0);
        assertFalse(SPF.isFirstTime());
        // Each SPF part must equal the string form of the matching MemoryData part. No glasses
        // were put on, so the expected side ends with the literal null, written as "null". The ""
        // after the first term turns the whole expression into string concatenation.
        assertEquals(MemoryData.getHeadInstance() + "" + MemoryData.getHairInstance() + MemoryData.getBodyInstance()
                        + MemoryData.getClothesUpInstance() + MemoryData.getClothesUnderInstance() + null,
                SPF.getHeadInstance() + SPF.gethairInstance() + SPF.getbodyInstance() + SPF.getclothesUpInstance()
                        + SPF.getclothesUnderInstance() + SPF.getglassesInstance());
        Thread.setDefaultUncaughtExceptionHandler(was);
        assertNull("the upload's reply crashed its thread", crash[0]);
    }

    @Test
    public void homeShowsTheUserAndLeadsOn() throws Exception {
        // Only the MemoryData parts and the login are needed from newFigure; the pictures are
        // replaced below.
        newFigure();
        String token = SPF.getAC();
        // what a finished first run leaves: the pictures, the parts, the run marked done
        File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        File body = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png");
        writePng(head, FACE);
        writePng(body, UP);
        SPF.setHeadPath(head.getPath());
        SPF.setBodyPath(body.getPath());
        // Parts are kept in SPF as the toString of the MemoryData objects; the clothes button
        // later restores them (checked further down).
        SPF.setHeadInstance(MemoryData.getHeadInstance().toString());
        SPF.setclothesUpInstance(MemoryData.getClothesUpInstance().toString());
        SPF.hasEnterApp();
        SPF.setOpenId("o" + nickname);
        // With a stale token, the startup path must log in again by open id; the wait below holds
        // until SPF has the token the first login returned.
        SPF.setAC("stale");
        // Emptied so that Home has to rebuild everything from SPF.
        MemoryData.cleanData();

        Activity startup = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        // Home is built from the Intent that ActivityStartup starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
        assertEquals("昵称：" + nickname, ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("ID：" + SPF.getUserId(), ((TextView) home.findViewById(R.id.tv_id)).getText().toString());
        TestServer.await(() -> token.equals(SPF.getAC()));
        // the round head avatars and the body picture
        ImageView headBtn = (ImageView) home.findViewById(R.id.head_btn);
        ImageView popupHead = (ImageView) home.findViewById(R.id.img_head);
        ImageView bodyView = (ImageView) home.findViewById(R.id.rl_body);
        TestServer.await(() -> headBtn.getDrawable() instanceof GlideDrawable && popupHead.getDrawable() instanceof GlideDrawable
                && bodyView.getDrawable() instanceof GlideDrawable);
        Bitmap round = shot(headBtn);
        // The head avatar is cropped round: its centre is the face colour and its corner is fully
        // transparent.
        assertEquals(0xff000000 | FACE, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));
        assertEquals(0, round.getPixel(0, 0));
        // The body view shows body.png, which was written in UP.
        assertEquals(0xff000000 | UP, shot(bodyView).getPixel(bodyView.getWidth() / 2, bodyView.getHeight() / 2));
        // a tap on the background changes the tip
        ImageView tip = (ImageView) home.findViewById(R.id.random_tips);
        Drawable.ConstantState first = tip.getDrawable().getConstantState();
        // The tip is chosen at random and a tap may show the same one again, so the test taps up
        // to 50 times and stops at the first change.
        for (int i = 0; i < 50 && tip.getDrawable().getConstantState() == first; i++) {
            home.findViewById(R.id.rl_home).performClick();
        }
        assertNotSame(first, tip.getDrawable().getConstantState());
        // the head pop-up and the buttons on
        View popup = home.findViewById(R.id.edit_head_popwin);
        headBtn.performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        home.findViewById(R.id.close_bth).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        headBtn.performClick();
        home.findViewById(R.id.edit_btn).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(GenderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The edit button leaves the from-home flag set, and the clothes button clears it and
        // restores the MemoryData parts from SPF.
        assertTrue(SPF.isFromHome());
        home.findViewById(R.id.clothes_edit_btn).performClick();
        assertEquals(ClothesEditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPF.isFromHome());
        assertEquals(SPF.getHeadInstance(), MemoryData.getHeadInstance().toString());
        assertEquals(SPF.getclothesUpInstance(), MemoryData.getClothesUpInstance().toString());
        home.findViewById(R.id.make_comic_btn).performClick();
        assertEquals(MakeComicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // back twice within two seconds leaves
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        // The first back press only shows this toast; a second one within two seconds finishes
        // Home.
        assertEquals("再按一次返回键退出MINE", ShadowToast.getTextOfLatestToast());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
