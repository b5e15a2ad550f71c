package talbevan.cn.mine.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: reports its lifecycle to BaseApplication.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Time of the last back press, for the double-back exit.
     */
    protected long lastKeyBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApplication.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().onActivityDestroy(this);
    }

    /**
     * Hides the screen's loading view; screens that have one override it.
     */
    public void hideLoading() {
    }

    /**
     * Redraws the screen from the data now held; screens that can override it.
     */
    public void reload() {
    }
}
