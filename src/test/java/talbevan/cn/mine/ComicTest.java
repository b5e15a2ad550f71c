/*
 * Robolectric tests that drive MakeComicActivity against TestServer on a 480x800 dp screen with
 * native graphics. Each test creates fresh users named from a per-instance nanoTime tag, so users
 * from different tests stay distinct. Friendships are set up through ServiceHttpHelper calls whose
 * replies come back on a main-looper Handler. The test then starts the activity and clicks rows it
 * finds by their visible text. Results are checked through toasts, view visibility and pixels
 * rendered into bitmaps, with TestServer.await used wherever the app finishes its work later.
 */
package talbevan.cn.mine;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.cropper.util.Utils;

import talbevan.cn.mine.activities.MakeComicActivity;
import talbevan.cn.mine.adapters.MaterialPagerAdapter;
import talbevan.cn.mine.fragments.MaterialFragment;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.UserItem;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.views.StalinViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making a comic in MakeComicActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ComicTest {
    /**
     * Copies of the Messages the handler receives; call clears the list and returns the first
     * entry.
     */
    private final List<Message> replies = new ArrayList<>();
    /**
     * Message.obtain(m) keeps a copy because the looper recycles the original after handling it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));
    private final String tag = "c" + System.nanoTime();
    private MakeComicActivity a;

    @Before
    public void setUp() {
        TestServer.use();
    }

    /** Runs an app request and waits for its reply. */
    private Message call(Runnable request) throws Exception {
        // Cleared first, so a reply left from an earlier call is not returned.
        replies.clear();
        request.run();
        // Only the first reply is returned; any further messages from the same request stay in the
        // list.
        TestServer.await(() -> !replies.isEmpty());
        return replies.get(0);
    }

    /** Logs a new user in as GenderActivity does, with a nickname; the app then acts as that user. */
    private UserItem login(String nickname) throws Exception {
        // A fresh openId on each call, so each login produces a distinct user.
        SPF.setOpenId("o" + System.nanoTime());
        UserItem u = (UserItem) call(() -> ServiceHttpHelper.requestLogin(handler, SPF.getOpenId())).obj;
        // The token and uid must be stored in SPF before the profile update, so that the update is
        // sent as this user.
        act(u);
        SPF.setNickName(nickname);
        SPF.setGender("1");
        call(() -> ServiceHttpHelper.requestUserInfoUpdate(handler));
        return u;
    }

    private static void act(UserItem u) {
        // SPF holds the current user; every later request runs as whoever was set last.
        SPF.setAC(u.accesstoken);
        SPF.setUserId(u.uid);
    }

    /** u asks f to be friends. */
    private void ask(UserItem u, UserItem f) throws Exception {
        act(u);
        call(() -> ServiceHttpHelper.requestAddFriend(handler, f.uid, 0));
    }

    private static File png(int color) throws Exception {
        // A 60x60 solid square, so a colour check on a rendered view can find it.
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Named by the colour's int value, so one colour always maps to the same cache file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private void start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and can be found.
        a = Robolectric.buildActivity(MakeComicActivity.class).setup().get();
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private MaterialPagerAdapter pages() {
        return (MaterialPagerAdapter) ((StalinViewPager) v(R.id.make_comic_viewpager)).getAdapter();
    }

    private RecyclerView page(int i) throws Exception {
        MaterialPagerAdapter pages = pages();
        // A page fragment has a view only after the pager creates it, so this waits for that view.
        TestServer.await(() -> pages.getItem(i).getView() != null);
        return pages.getItem(i).getView().findViewById(R.id.grid_recycler);
    }

    /** The row of list whose text view id reads text, once it is shown. */
    private static View row(ViewGroup list, int id, String text) throws Exception {
        // The one-element array lets the lambda hand the found row back out.
        View[] found = new View[1];
        TestServer.await(() -> (found[0] = find(list, id, text)) != null);
        return found[0];
    }

    private static View find(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // contentEquals compares against the CharSequence, which need not be a String.
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Bitmap shot(View view) {
        // Renders at the laid-out size, so the view must already have been laid out.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static boolean shows(View view, int color) {
        // Matches exact ARGB values; near is used instead where decoding shifts the colours.
        return Arrays.stream(pixels(shot(view))).anyMatch(p -> p == color);
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Colours equal within the loss of Glide's 16-bit decode. */
    private static boolean near(int c, int e) {
        // Alpha is ignored. For example, 0xff8fd3f4 against 0xff8cd0f0 differs by 3+3+4=10 and
        // passes.
        return Math.abs(Color.red(c) - Color.red(e)) + Math.abs(Color.green(c) - Color.green(e)) + Math.abs(Color.blue(c) - Color.blue(e)) < 24;
    }

    private static String toast() {
        // With no toast shown, the latest text is null and toString throws.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void backgrounds() throws Exception {
        login(tag);
        start();
        RecyclerView list = page(0);
        // 黄昏 is locked for a user with no friends, so clicking it only gives the unlock toast.
        View dusk = row(list, R.id.tv_dis, "黄昏");
        assertEquals(View.VISIBLE, dusk.findViewById(R.id.rl_lock).getVisibility());
        dusk.performClick();
        assertEquals("添加好友后可解锁", toast());
        View sky = row(list, R.id.tv_dis, "晴空");
        assertEquals(View.GONE, sky.findViewById(R.id.rl_lock).getVisibility());
        sky.performClick();
        // back 晴空's sky colour, front its ground along the bottom
        View area = v(R.id.make_comic_edit);
        // Samples x 5 at mid-height and three rows above the bottom, retrying until the background
        // has loaded.
        TestServer.await(() -> {
            Bitmap b = shot(area);
            return near(b.getPixel(5, b.getHeight() / 2), 0xff8fd3f4) && near(b.getPixel(5, b.getHeight() - 3), 0xff6ab04c);
        });
        // Brings the pager back; the chosen background's row then shows img_bg_confire and the
        // other rows do not.
        v(R.id.btn_hide).performClick();
        TestServer.await(() -> find(list, R.id.tv_dis, "晴空").findViewById(R.id.img_bg_confire).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, R.id.tv_dis, "黄昏").findViewById(R.id.img_bg_confire).getVisibility());
        // built again, the pager shows the new pages
        pages().setupPagerData();
        // Waits until 晴空 is among the rows of the rebuilt first page.
        row(page(0), R.id.tv_dis, "晴空");
    }

    @Test
    public void people() throws Exception {
        UserItem me = login(tag);
        // me's body picture exists only as a local path in SPF.
        SPF.setBodyPath(png(Color.GREEN).getPath());
        // drawn will upload a yellow body picture; plain never uploads one.
        UserItem drawn = login(tag + "d"), plain = login(tag + "p");
        act(drawn);
        File body = png(Color.YELLOW);
        // Runs as drawn because act set drawn just before this call.
        call(() -> Utils.uploadimg(body.getPath(), "body.png", handler, false));
        // Each friendship is a request from me agreed by the friend.
        for (UserItem f : new UserItem[]{drawn, plain}) {
            ask(me, f);
            act(f);
            call(() -> ServiceHttpHelper.requestFriendAgree(handler, me.uid, 0));
        }
        act(me);
        start();
        // Page 1 lists 杰克, 萝丝, 我自己, drawn, plain and 添加好友: six rows.
        RecyclerView list = page(1);
        View stickers = v(R.id.sticker_panel);
        row(list, R.id.tv_dis, "杰克").performClick();
        row(list, R.id.tv_dis, "萝丝").performClick();
        row(list, R.id.tv_dis, "我自己").performClick();
        // Runs work posted to the main looper, so the added pictures are drawn before the pixel
        // checks.
        ShadowLooper.idleMainLooper();
        // The pixel at (100, 200) of each body resource serves as a colour proving that picture
        // was drawn.
        Bitmap man = BitmapFactory.decodeResource(a.getResources(), R.mipmap.body_m);
        Bitmap woman = BitmapFactory.decodeResource(a.getResources(), R.mipmap.body_f);
        assertTrue(shows(stickers, man.getPixel(100, 200)) && shows(stickers, woman.getPixel(100, 200)));
        // Green is me's local body picture, set through SPF.setBodyPath.
        assertTrue(shows(stickers, Color.GREEN));
        // the friend's picture is downloaded on a worker thread
        row(list, R.id.tv_dis, tag + "d").performClick();
        TestServer.await(() -> shows(stickers, Color.YELLOW));
        row(list, R.id.tv_dis, tag + "p").performClick();
        // plain has no uploaded picture, so a toast appears instead of a sticker.
        assertEquals("该用户还没创建形象", toast());
        row(list, R.id.tv_dis, "添加好友").performClick();
        assertEquals(View.VISIBLE, v(R.id.rl_add_frind).getVisibility());
        // a friend list the reply could not be read into leaves the page as it is
        ((MaterialFragment) pages().getItem(1)).handleMessage(Message.obtain(null, HandlerParamsConfig.HANDLER_FRIEND_SUCCESS));
        // Still six rows: the message has no obj, so the rows built earlier stay.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void bubbles() throws Exception {
        login(tag);
        start();
        v(R.id.btn_papaw).performClick();
        row(page(2), R.id.tv_dis, "粉红").performClick();
        ViewGroup draw = v(R.id.rl_draw_pic);
        // After a bubble is deleted the area goes back to one child, so a second child here is the
        // new bubble.
        assertEquals(2, draw.getChildCount());
        View bubble = draw.getChildAt(1);
        TextView text = bubble.findViewById(R.id.tv_edit);
        View body = bubble.findViewById(R.id.bubble_material);
        ShadowLooper.idleMainLooper();
        // 粉红: body #f48fb1, outline #c2185b 4 wide, text #ffffff
        Bitmap b = shot(body);
        float d = a.getResources().getDisplayMetrics().density;
        // A quarter of the width in, at mid-height, lies inside the body colour.
        assertEquals(0xfff48fb1, b.getPixel(b.getWidth() / 4, b.getHeight() / 2));
        // 10 dp in from the left edge lands on the outline.
        assertEquals(0xffc2185b, b.getPixel((int) (10 * d), b.getHeight() / 2));
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        text.performClick();
        EditText input = v(R.id.et_input);
        assertEquals(View.VISIBLE, v(R.id.rl_text_edit).getVisibility());
        input.setText("你好");
        // img_l picks the larger size, which is applied only on confirm.
        v(R.id.img_l).performClick();
        v(R.id.input_confire_btn).performClick();
        assertEquals("你好", text.getText().toString());
        assertEquals(View.GONE, v(R.id.rl_text_edit).getVisibility());
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        // getTextSize is in pixels: 28 sp times scaledDensity.
        assertEquals(28 * sp, text.getTextSize(), 0.01);
        // Reopening the editor fills the input with the bubble's current text.
        text.performClick();
        assertEquals("你好", input.getText().toString());
        // img_s takes effect at once on both the bubble and the input, without a confirm.
        v(R.id.img_s).performClick();
        assertEquals(18 * sp, text.getTextSize(), 0.01);
        assertEquals(18 * sp, input.getTextSize(), 0.01);
        v(R.id.input_cancel_btn).performClick();

        // the arrow turns the pointer through eight places and back to the first
        ShadowLooper.idleMainLooper();
        Bitmap first = shot(body);
        Set<Integer> seen = new HashSet<>();
        // The eight shots taken before each click must all differ, and after the eighth click the
        // bubble matches the first shot again.
        for (int i = 0; i < 8; i++) {
            seen.add(Arrays.hashCode(pixels(shot(body))));
            bubble.findViewById(R.id.img_arrow).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(8, seen.size());
        assertTrue(shot(body).sameAs(first));

        // img_in widens by 10% and img_out narrows by 10%, truncated to int; for example, 200
        // becomes 220, then 198.
        int w = text.getLayoutParams().width;
        bubble.findViewById(R.id.img_in).performClick();
        int wider = text.getLayoutParams().width;
        assertEquals((int) (w * 1.1), wider);
        bubble.findViewById(R.id.img_out).performClick();
        assertEquals((int) (wider * 0.9), text.getLayoutParams().width);
        bubble.findViewById(R.id.img_del).performClick();
        assertEquals(1, draw.getChildCount());
    }

    @Test
    public void friends() throws Exception {
        String named = "a" + System.nanoTime();
        UserItem me = login(tag), asker = login(named), keen = login(tag + "k");
        // A fourth user who never asks me, used for the request that is still waiting.
        login(tag + "b");
        // asker and keen each ask me, which leaves two pending requests.
        ask(asker, me);
        ask(keen, me);
        act(me);
        start();
        v(R.id.btn_man).performClick();
        row(page(1), R.id.tv_dis, "添加好友").performClick();

        // a request agreed: its row goes and the pages reload, the people with the new friend
        ViewGroup requests = v(R.id.agree_friend_list);
        RecyclerView.Adapter people = page(1).getAdapter();
        // With no friends yet, the page has four rows: 杰克, 萝丝, 我自己 and 添加好友.
        assertEquals(4, people.getItemCount());
        row(requests, R.id.tv_name, named).performClick();
        // Agreeing adds asker as a friend, giving five rows.
        TestServer.await(() -> find(requests, R.id.tv_name, named) == null && people.getItemCount() == 5);

        EditText name = v(R.id.et_name);
        v(R.id.btn_search).performClick();
        assertEquals("您输入的为空，请重新输入", toast());
        // "x" followed by tag names no existing user.
        name.setText("x" + tag);
        v(R.id.btn_search).performClick();
        TextView empty = v(R.id.add_friend_empty);
        TestServer.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("搜索不到该用户", empty.getText().toString());
        assertEquals("搜索结果：", ((TextView) v(R.id.tv_search_friend)).getText().toString());

        name.setText(tag);
        v(R.id.btn_search).performClick();
        RecyclerView found = v(R.id.add_friend_list);
        row(found, R.id.tv_name, tag).performClick();
        // Searching for tag also lists me, and my own row only gives a toast.
        assertEquals("不能添加自己为好友", toast());
        row(found, R.id.tv_name, tag + "b").performClick();
        // Sends a request that b has not yet agreed to.
        TestServer.await(() -> "该好友尚未通过你的申请".equals(toast()));
        // keen had asked: friends at once, and 星夜, which needs two friends, opens
        row(found, R.id.tv_name, tag + "k").performClick();
        // keen's row leaves the results and the people page grows to six rows.
        TestServer.await(() -> find(found, R.id.tv_name, tag + "k") == null && people.getItemCount() == 6);
        // Closes the friend pop-up and shows the bar again before switching to backgrounds.
        v(R.id.gender_popwindow_cancel).performClick();
        v(R.id.btn_hide).performClick();
        v(R.id.btn_bg).performClick();
        // With asker and keen as friends, 星夜 is no longer locked.
        assertEquals(View.GONE, row(page(0), R.id.tv_dis, "星夜").findViewById(R.id.rl_lock).getVisibility());
    }

    @Test
    public void save() throws Exception {
        // Saving into DCIM needs the storage permission to be granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(tag);
        start();
        View bar = v(R.id.rl_bottom_bar), pager = v(R.id.make_comic_viewpager), area = v(R.id.make_comic_edit);
        row(page(1), R.id.tv_dis, "杰克").performClick();
        // Advances the main looper by one second, so the delayed hiding of the bar and pager has
        // finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        v(R.id.btn_hide).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // While editing, some red is drawn in the area; after saving, none may remain.
        assertTrue(shows(area, Color.RED));

        v(R.id.btn_confire).performClick();
        assertEquals(View.VISIBLE, v(R.id.save_comic).getVisibility());
        v(R.id.confire_btn).performClick();
        assertEquals("已保存", toast());
        // Only final*.png files in DCIM count, and there must be exactly one.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles((d, n) -> n.startsWith("final") && n.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap comic = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved file must equal the area as rendered after saving, pixel for pixel.
        assertTrue(comic.sameAs(shot(area)));
        assertFalse(shows(area, Color.RED));
        Bitmap man = BitmapFactory.decodeResource(a.getResources(), R.mipmap.body_m);
        assertTrue(shows(area, man.getPixel(100, 200)));

        // back: closes the friend pop-up, then hides the bar, then asks whether to leave
        row(page(1), R.id.tv_dis, "添加好友").performClick();
        v(R.id.btn_hide).performClick();
        // The first back only closes the pop-up; the pager stays visible.
        back();
        assertEquals(View.GONE, v(R.id.rl_add_frind).getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        back();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, v(R.id.cancel_edit).getVisibility());
        // The third back shows the leave dialog, and confirming it finishes the activity.
        back();
        assertEquals(View.VISIBLE, v(R.id.cancel_edit).getVisibility());
        v(R.id.cancel_edit_confire_btn).performClick();
        assertTrue(a.isFinishing());
    }

    private void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs work posted by the key press before the caller checks the views.
        ShadowLooper.idleMainLooper();
    }
}
