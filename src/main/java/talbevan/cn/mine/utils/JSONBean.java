package talbevan.cn.mine.utils;

import org.json.JSONObject;

/**
 * Base of every model; toString() is the model as JSON, which getJSONBean reads back.
 */
public class JSONBean {

    public static <T> T getJSONBean(JSONObject json, Class<T> cls) {
        return json == null ? null : JsonUtils.jsonToBean(json.toString(), cls);
    }

    public static <T> T getJSONBean(String json, Class<T> cls) {
        return JsonUtils.jsonToBean(json, cls);
    }

    @Override
    public String toString() {
        return JsonUtils.GSON.toJson(this);
    }
}
