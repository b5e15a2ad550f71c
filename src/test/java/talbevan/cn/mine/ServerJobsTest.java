/*
 * Drives the app's server calls through ServiceHttpHelper and through the screens that make them,
 * against the server that TestServer.use() sets up before each test. Replies come back as Messages
 * to a Reply handler, and the tests poll with TestServer.await because results show up only after
 * the call returns. Each test makes fresh open ids and nicknames with unique(), so users left on
 * the server by other tests do not clash. The tests set and clear shared SPF values such as the
 * access token themselves, so the order of steps within a test matters.
 */
package talbevan.cn.mine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talbevan.cn.mine.activities.GenderActivity;
import talbevan.cn.mine.activities.HeadEditActivity;
import talbevan.cn.mine.activities.HomeActivity;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.http.zk.UrlManager;
import talbevan.cn.mine.models.ArrayMaterial;
import talbevan.cn.mine.models.MaterialItem;
import talbevan.cn.mine.models.UserItem;
import talbevan.cn.mine.models.ViewItem;
import talbevan.cn.mine.utils.SPF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the app's server (the stand-in), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Appended by unique() so that two names made at the same nanoTime reading still differ.
     */
    private static int count;

    /** Catches what ServiceHttpHelper reports. */
    static class Reply extends Handler {
        /**
         * Stays zero until a message arrives; await treats any non-zero what as the reply, so the
         * reply codes used here must be non-zero.
         */
        int what;
        Object obj;

        Reply() {
            // Bound to the main looper, which Robolectric runs on the test's own thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            what = msg.what;
            obj = msg.obj;
        }
    }

    @Before
    public void setUp() {
        TestServer.use();
    }

    /**
     * Example: prefix "o", a nanoTime ending in 12345678 and count 3 give "o123456783". The modulo
     * keeps the time part to at most eight digits.
     */
    private static String unique(String prefix) {
        return prefix + (System.nanoTime() % 100000000) + (++count);
    }

    /**
     * Waits until the handler has seen a message, then returns the same handler so callers can
     * read what and obj inline.
     */
    private static Reply await(Reply r) throws InterruptedException {
        TestServer.await(() -> r.what != 0);
        return r;
    }

    /**
     * Fails the test on any reply code but login success; otherwise returns the UserItem that the
     * reply carries.
     */
    private static UserItem login(String openId) throws InterruptedException {
        Reply r = new Reply();
        ServiceHttpHelper.requestLogin(r, openId);
        assertEquals(HandlerParamsConfig.HANDLER_REQUEST_LOGIN_SUCCESS, await(r).what);
        return (UserItem) r.obj;
    }

    /** Gives the server a user with that nickname through the app's own calls. */
    private static UserItem register(String openId, String nickname) throws InterruptedException {
        UserItem u = login(openId);
        // requestUserInfoUpdate takes no user data, so the token and nickname go into SPF first
        // and are reset afterwards, leaving the calling test without a session.
        SPF.setAC(u.accesstoken);
        SPF.setNickName(nickname);
        Reply r = new Reply();
        ServiceHttpHelper.requestUserInfoUpdate(r);
        assertEquals(HandlerParamsConfig.HANDLER_USER_INFO_UPDATE_SUCCESS, await(r).what);
        SPF.setAC("");
        SPF.setNickName(null);
        return u;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void homeAndGenderLogInAndStoreUser() throws Exception {
        String openId = unique("o");
        String nick = unique("h");
        UserItem u = register(openId, nick);
        SPF.setOpenId(openId);

        // HomeActivity logs in with the stored open id by itself; a non-empty token shows that the
        // login finished and the user's data was stored.
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestServer.await(() -> !SPF.getAC().isEmpty());
        assertEquals(u.accesstoken, SPF.getAC());
        assertEquals(u.uid, SPF.getUserId());
        assertEquals(nick, SPF.getNickName());

        // Clearing the stored user first makes the next checks prove that GenderActivity also logs
        // in, stores the same user and shows the nickname on screen.
        SPF.setAC("");
        SPF.setUserId("");
        SPF.setNickName(null);
        GenderActivity g = Robolectric.buildActivity(GenderActivity.class).setup().get();
        TestServer.await(() -> !SPF.getAC().isEmpty());
        assertEquals(u.accesstoken, SPF.getAC());
        assertEquals(u.uid, SPF.getUserId());
        assertEquals(nick, SPF.getNickName());
        assertEquals(nick, ((TextView) g.findViewById(R.id.edit_name)).getText().toString());
        assertTrue(((TextView) g.findViewById(R.id.tv_guide)).getText().toString().contains(nick));
    }

    @Test
    public void nicknamePopupChecksAndSavesName() throws Exception {
        String taken = unique("t");
        register(unique("o"), taken);
        SPF.setOpenId(unique("o"));
        GenderActivity g = Robolectric.buildActivity(GenderActivity.class).setup().get();
        TestServer.await(() -> !SPF.getAC().isEmpty());
        View pop = g.findViewById(R.id.rl_popwin);
        EditText field = g.findViewById(R.id.et_name);
        TextView label = g.findViewById(R.id.edit_name);

        // Each bad input leaves the popup open and shows a toast: empty, too long, or a nickname
        // another user holds. Only the last one asks the server, which is why it needs the wait.
        click(g, R.id.linear_edit);
        assertEquals(View.VISIBLE, pop.getVisibility());
        field.setText("");
        click(g, R.id.bt_confire);
        assertEquals("昵称不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        field.setText("abcdefghijklmnopqrs"); // 19 bytes
        click(g, R.id.bt_confire);
        assertEquals("字数以超过6个，请重新输入", ShadowToast.getTextOfLatestToast());
        field.setText(taken);
        click(g, R.id.bt_confire);
        TestServer.await(() -> "该昵称已被使用，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, pop.getVisibility());

        // A free name closes the popup and is saved to SPF, the label and the guide text.
        String free = unique("f");
        field.setText(free);
        click(g, R.id.bt_confire);
        TestServer.await(() -> pop.getVisibility() == View.GONE);
        assertEquals(free, SPF.getNickName());
        assertEquals(free, label.getText().toString());
        assertTrue(((TextView) g.findViewById(R.id.tv_guide)).getText().toString().contains(free));

        // unchanged: closes without asking the server
        click(g, R.id.linear_edit);
        click(g, R.id.bt_confire);
        assertEquals(View.GONE, pop.getVisibility());

        // Cancel throws away the typed text: the field goes back to the saved name, and SPF keeps
        // that name.
        click(g, R.id.linear_edit);
        field.setText("other");
        click(g, R.id.gender_popwindow_cancel);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals(free, field.getText().toString());
        assertEquals(free, SPF.getNickName());
    }

    @Test
    public void genderChoiceIsStoredSentAndOpensHeadEditor() throws Exception {
        String openId = unique("o");
        String nick = unique("g");
        SPF.setOpenId(openId);
        SPF.setNickName(nick);
        GenderActivity g = Robolectric.buildActivity(GenderActivity.class).setup().get();
        TestServer.await(() -> !SPF.getAC().isEmpty());

        // Boy maps to "1" and girl to "2". Each tap stores the value, opens HeadEditActivity and
        // sends an update to the server.
        String[] sexes = {"1", "2"};
        int[] buttons = {R.id.img_boy, R.id.img_girl};
        for (int i = 0; i < 2; i++) {
            click(g, buttons[i]);
            assertEquals(sexes[i], SPF.getGender());
            assertEquals(HeadEditActivity.class.getName(),
                    shadowOf(g).getNextStartedActivity().getComponent().getClassName());
            // the update goes out beside this login, so ask until the server holds it
            UserItem u = login(openId);
            // Tries at most 50 more logins, re-reading the user until sex matches; after that the
            // assert reports the mismatch.
            for (int tries = 0; !sexes[i].equals(u.sex) && tries < 50; tries++) {
                u = login(openId);
            }
            assertEquals(sexes[i], u.sex);
            // The nickname put in SPF before the screen opened reaches the server together with
            // the sex.
            assertEquals(nick, u.nickname);
        }
    }

    @Test
    public void repliesGiveFailCodeOrParsedMaterials() throws Exception {
        // An unknown token gets the fail code and no payload.
        SPF.setAC("no-such-token");
        Reply refused = new Reply();
        ServiceHttpHelper.requestMaterial(refused, 1, 10, "1");
        assertEquals(HandlerParamsConfig.HANDLER_MATERIAL_FAIL, await(refused).what);
        assertNull(refused.obj);

        String url = UrlManager.serviceUrl;
        // Port 1 on loopback is used as an address where nothing answers, so the login must report
        // its fail code. The finally restores the real address for the rest of this test and for
        // later tests.
        UrlManager.serviceUrl = "http://127.0.0.1:1";
        Reply offline = new Reply();
        try {
            ServiceHttpHelper.requestLogin(offline, unique("o"));
            assertEquals(HandlerParamsConfig.HANDLER_REQUEST_LOGIN_FAIL, await(offline).what);
        } finally {
            UrlManager.serviceUrl = url;
        }

        // A valid token plus gender "1" makes the same request succeed, with the materials parsed
        // into ArrayMaterial.
        SPF.setAC(login(unique("o")).accesstoken);
        SPF.setGender("1");
        Reply r = new Reply();
        ServiceHttpHelper.requestMaterial(r, 1, 10, "1");
        assertEquals(HandlerParamsConfig.HANDLER_MATERIAL_SUCCESS, await(r).what);
        ArrayMaterial list = (ArrayMaterial) r.obj;
        assertFalse(list.data.isEmpty());
        for (MaterialItem m : list.data) {
            assertFalse(m.data_thumbnail.result_data.isEmpty());
            for (ViewItem part : m.data.result_data) {
                // Integer division drops the last three digits; for example, 104005 gives 104.
                int kind = Integer.parseInt(part.objname) / 1000; // hair: HAIR1 or HAIR2
                assertTrue(kind == 104 || kind == 120);
                // Parsing endx checks that each part's first item carries a number; a bad value
                // throws and fails the test.
                Float.parseFloat(part.items.get(0).endx);
            }
        }
    }
}
