/*
 * Numeric result codes, with -1 as DEFAULT. ServiceHttpHelper instead reads result_code as a
 * string and tests it against "0".
 */
package talbevan.cn.mine.http.net;

public class ResCode {

    public static final int DEFAULT = -1;
    public static final int UNSUPPORTED_OPRNAPI_METHOD = 3; // 接口未开启或未授权
    public static final int ACCESS_TOKEN_INVALID = 110; // 不合法的access_token
    public static final int ACCESS_TOKEN_ECPIRED = 111;     // access_token过期

    public static final int NEED_PAY = 9020401; // 需要付费
    public static final int HAS_ADD_FAV = 9020502; // 已收藏
}
