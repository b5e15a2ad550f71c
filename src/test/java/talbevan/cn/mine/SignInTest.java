package talbevan.cn.mine;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import talbevan.cn.mine.activities.FinalActivity;
import talbevan.cn.mine.activities.GenderActivity;
import talbevan.cn.mine.activities.LoginActivity;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.utils.JsonUtils;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.wxapi.Constants;
import talbevan.cn.mine.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with WeChat (stand-in) and sharing the figure to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.use();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * WeChat's answer, launched as Android would; it must be the app's WXEntryActivity. The
     * stand-in starts it through the context Constants.api was made with: the application of the
     * test that first loaded Constants (one application per process on a device, one per test
     * here), so the intent is read from that application's instrumentation.
     */
    private static Activity wechatAnswer() throws InterruptedException {
        Context host = ReflectionHelpers.getField(Constants.api, "val$context");
        ActivityThread thread = ReflectionHelpers.getField(((ContextWrapper) host).getBaseContext(), "mMainThread");
        Object instrumentation = Shadow.extract(thread.getInstrumentation());
        Intent[] intent = new Intent[1];
        TestServer.await(() -> (intent[0] = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity")) != null);
        assertEquals(WXEntryActivity.class.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent[0]).setup().get();
    }

    @Test
    public void signInStoresOpenIdThenGenderScreenLogsIn() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.btn_login).performClick();
        Activity wx = wechatAnswer();
        assertTrue(wx.isFinishing());
        assertNotNull(SPF.getWeChatCode());

        login.pause().resume();
        TestServer.await(() -> SPF.getOpenId() != null);
        assertNull(SPF.getWeChatCode());
        assertTrue(login.get().isFinishing());
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(GenderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), next.getStringExtra("from"));

        Robolectric.buildActivity(GenderActivity.class, next).setup();
        TestServer.await(() -> !SPF.getAC().isEmpty());
        assertFalse(SPF.getUserId().isEmpty());
    }

    /** A code WeChat's OAuth refuses leaves the user on the login screen, code used up. */
    @Test
    public void refusedCodeKeepsLoginScreen() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        SPF.setWeChatCode("expired");
        login.pause().resume();
        TestServer.await(() -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SPF.getWeChatCode());
        assertNull(SPF.getOpenId());
        assertFalse(login.get().isFinishing());
        assertNull(shadowOf(login.get()).getNextStartedActivity());
    }

    @Test
    public void cancelledOrRefusedWeChatAnswerShowsToastAndNoOpenId() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        for (int errCode : new int[]{-2, -4}) {
            ShadowToast.reset();
            Intent answer = new Intent(app, WXEntryActivity.class)
                    .putExtra(WXAPIFactory.EXTRA_TYPE, 1)
                    .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
            Activity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            assertTrue(wx.isFinishing());
            assertEquals("微信失败", ShadowToast.getTextOfLatestToast());
            login.pause().resume();
            ShadowLooper.idleMainLooper();
            assertNull(SPF.getWeChatCode());
            assertNull(SPF.getOpenId());
            assertNull(shadowOf(login.get()).getNextStartedActivity());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSavesPictureAndSendsItToWeChat() throws Exception {
        // one red square as the whole figure, on the share screen (not come from home)
        MemoryData.cleanData();
        MemoryData.setBodyInstance(JsonUtils.jsonToBean("{\"result_data\":[{\"objname\":\"106001\",\"startx\":\"0\","
                + "\"starty\":\"0\",\"fill\":\"#ff0000\",\"stroke\":\"none\",\"isclose\":1,\"items\":["
                + "{\"x1\":\"0\",\"y1\":\"0\",\"x2\":\"100\",\"y2\":\"0\",\"endx\":\"100\",\"endy\":\"0\"},"
                + "{\"x1\":\"100\",\"y1\":\"0\",\"x2\":\"100\",\"y2\":\"100\",\"endx\":\"100\",\"endy\":\"100\"},"
                + "{\"x1\":\"100\",\"y1\":\"100\",\"x2\":\"0\",\"y2\":\"100\",\"endx\":\"0\",\"endy\":\"100\"}]}]}", ArrayItem.class));
        SPF.setFromHome(false);
        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View picture = screen.findViewById(R.id.pic_final);

        screen.findViewById(R.id.img_share).performClick();
        Activity wx = wechatAnswer();
        assertTrue(wx.isFinishing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mine").listFiles((d, n) -> n.startsWith("share"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(picture.getWidth(), png.getWidth());
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
    }
}
