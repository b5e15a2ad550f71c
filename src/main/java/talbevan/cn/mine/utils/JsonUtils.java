package talbevan.cn.mine.utils;

import com.google.gson.Gson;

/**
 * The one JSON mapping of the models: public instance fields, nested beans and lists of beans.
 * Gson reads numbers sent as strings and strings sent as numbers.
 */
public class JsonUtils {
    static final Gson GSON = new Gson();

    /**
     * Null for null, empty or unreadable text.
     */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            F.out(e);
            return null;
        }
    }
}
