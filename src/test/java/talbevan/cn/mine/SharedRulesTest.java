package talbevan.cn.mine;

import android.app.Activity;
import android.app.AppOpsManager;
import android.os.Process;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talbevan.cn.mine.http.utils.JsonObjectResponseHandler;
import talbevan.cn.mine.http.utils.UrlDiskLruCache;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.PointItem;
import talbevan.cn.mine.models.ViewItem;
import talbevan.cn.mine.utils.FilePathManager;
import talbevan.cn.mine.utils.GrantPermissions;
import talbevan.cn.mine.utils.JsonUtils;
import talbevan.cn.mine.utils.SPF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void cacheHandsBackAReplyItKeepsEncrypted() throws Exception {
        String reply = "{\"result_code\":\"0\",\"data\":{\"nickname\":\"plainName\"}}";
        UrlDiskLruCache.getInstance().put("cachekey", reply);
        assertEquals(reply, UrlDiskLruCache.getInstance().get("cachekey"));
        for (File file : new File(FilePathManager.tmpPath).listFiles()) {
            assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("plainName"));
        }
    }

    @Test
    public void storedPartReadsBackAsStoredAndBadTextAsNull() {
        PointItem point = new PointItem();
        point.x1 = "1.5";
        point.y1 = "2";
        point.x2 = "3";
        point.y2 = "4";
        point.endx = "5";
        point.endy = "6";
        ViewItem view = new ViewItem();
        view.objname = "107030";
        view.startx = "10";
        view.starty = "20";
        view.fill = "#ffcc99";
        view.items = new ArrayList<>(Arrays.asList(point));
        ArrayItem item = new ArrayItem();
        item.result_data = new ArrayList<>(Arrays.asList(view));

        SPF.setHeadInstance(item.toString());
        ArrayItem back = (ArrayItem) JsonUtils.jsonToBean(SPF.getHeadInstance(), ArrayItem.class);
        assertEquals(item.toString(), back.toString());
        assertEquals("20", back.result_data.get(0).starty);
        assertEquals("1.5", back.result_data.get(0).items.get(0).x1);

        assertNull(JsonUtils.jsonToBean(null, ArrayItem.class));
        assertNull(JsonUtils.jsonToBean("", ArrayItem.class));
        assertNull(JsonUtils.jsonToBean("{\"result_data\":[", ArrayItem.class));
    }

    @Test
    public void streamReadsGiveWhatCameAndNullOnAnError() {
        byte[] three = {1, 2, 3};
        assertArrayEquals(three, talbevan.cn.mine.utils.NonAutoHttpAgent.readData(new ByteArrayInputStream(three), 5));
        assertArrayEquals(three, talbevan.cn.mine.http.zk.NonAutoHttpAgent.readData(new ByteArrayInputStream(three), 5));
        assertNull(talbevan.cn.mine.utils.NonAutoHttpAgent.readData(cutAfterTwo(), 5));
        assertNull(talbevan.cn.mine.http.zk.NonAutoHttpAgent.readData(cutAfterTwo(), 5));
    }

    private static InputStream cutAfterTwo() {
        return new InputStream() {
            int n;

            @Override
            public int read() throws IOException {
                if (n++ >= 2) {
                    throw new IOException("connection reset");
                }
                return 7;
            }
        };
    }

    @Test
    public void expiredTokenAnswerReachesFailure() throws Exception {
        List<String> got = new ArrayList<>();
        new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                got.add("success");
            }

            @Override
            public void onFailure(Throwable e) {
                got.add("failure");
            }
        }.onSuccess(200, null, new JSONObject("{\"res_code\":110}"));
        assertEquals(Arrays.asList("failure"), got);
    }

    @Test
    public void overlayAndWriteSettingsAccessOpenTheirSettingsScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GrantPermissions.grandAlertWindow(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // a new app is not yet allowed to change settings
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        GrantPermissions.grandWriteSetting(activity);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
