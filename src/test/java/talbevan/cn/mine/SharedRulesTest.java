package talbevan.cn.mine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import talbevan.cn.mine.http.utils.UrlDiskLruCache;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.PointItem;
import talbevan.cn.mine.models.ViewItem;
import talbevan.cn.mine.utils.FilePathManager;
import talbevan.cn.mine.utils.JsonUtils;
import talbevan.cn.mine.utils.SPF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
}
