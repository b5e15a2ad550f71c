/*
 * Names request parameter keys as string constants, so that call sites share one spelling for each
 * key sent to the server. Of these, ServiceHttpHelper uses only timestamp. Its other keys, such as
 * accesstoken, nickname and start, are written as literals there, so renaming a value here does
 * not change them.
 */
package talbevan.cn.mine.http.net;

public class NetParamsConfig {

    /**
     * The value is the string sent on the wire, not the constant name; for example, PROMOTIONID
     * sends promotion_id.
     */
    public static final String LOGIN_TYPE = "login_type";
    public static final String PROVISION = "provision";
    public static final String TYPE_NEW = "type_new";
    /**
     * The value is access_token, with an underscore, while ServiceHttpHelper sends the literal
     * accesstoken, so these are two separate keys.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String LIMIT = "limit";
    public static final String UID = "uid";
    public static final String PROMOTIONID = "promotion_id";
    public static final String APPID = "app_id";
    public static final String TRACK_ID = "trackid";
    public static final String FAVID = "fav_id";
    public static final String CLIENT_STYLE = "client_style";
    /** cid */
    public static final String cid = "cid";
    /**
     * SORT and the lowercase sort further down both hold "sort", so either one yields the same
     * key.
     */
    public static final String SORT = "sort";
    /**
     * type
     */
    public static final String TYPE = "type";

    /**
     * pagesize
     */
    public static final String pagesize = "pagesize";

    /**
     * page
     */
    public static final String page = "page";
    /**
     * payType
     */
    public static final String payType = "paytype";
    /** id */
    public static final String id = "id";
    /** posid */
    public static final String POSID = "posid";

    public static final String TEXT = "text";
    /** keyword */
    public static final String keyword = "keyword";

    public static final String COMMENT_ID = "comment_id";
    /**
     * This is only a key name; ServiceHttpHelper reads response codes from the result_code field.
     */
    public static final String RES_CODE = "res_code";
    public static final String CONTENT_ID = "content_id";
    public static final String IS_DOWNLOAD = "is_download";
    public static final String SERIAL_ID = "serial_id";
    public static final String FAVTYPE = "fav_type";

    /**
     * 用户名
     */
    public static final String username = "username";
    public static final String password = "password";
    public static final String ssotype = "ssotype";
    /**
     * 唯一标识
     */
    public static final String identifier = "identifier";
    /** 包名 */
    public static final String package_id = "package_id";

    /** 图片id */
    public static final String imageid = "imageid";
    /**
     * contentType
     */
    public static final String content_type = "content_type";
    /**
     * contentId
     */
    public static final String contentid = "contentid";
    /**
     * 标识码
     */
    public static final String terminal_identifier = "terminal_identifier";
    /**
     * imsi
     */
    public static final String imsi = "imsi";
    /**
     * Every request ServiceHttpHelper builds puts DateUtils.getTimeStamp() under this key.
     */
    public static final String timestamp = "timestamp";

    /** token */
    public static final String token = "token";

    /** old_ac */
    public static final String old_ac = "old_ac";
    /** op_type */
    public static final String op_type = "op_type";

    /**
     * 是否需要更新用户信息策略
     */
    public static final String USER_UPDATE = "user_update";

    /**
     * userType
     */
    public static final String userType = "user_type";

    /**
     * coverType
     */
    public static final String cover_type = "cover_type";

    /**
     * message_type
     */
    public static final String message_type = "message_type";

    public static final String sort = "sort";

    /**
     * nick name
     */
    public static final String nickname = "nickname";

}
