package talbevan.cn.mine;

import stubserver.MineServer;

/** Starts the server stand-in once and points the app (server and WeChat OAuth) at it. */
public final class TestServer {
    private static MineServer server;

    public static synchronized MineServer use() {
        if (server == null) {
            server = MineServer.start(0);
        }
        System.setProperty("talbevan.serviceUrl", server.url());
        System.setProperty("talbevan.wechatUrl", server.url());
        return server;
    }
}
