package talbevan.cn.mine;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until done holds, as the app's replies arrive there; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
