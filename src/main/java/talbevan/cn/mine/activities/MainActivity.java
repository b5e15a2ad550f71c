/*
 * Provides a helper that swaps a fragment into a container by id and tag and adds the change to
 * the back stack, so Back undoes it.
 */
package talbevan.cn.mine.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import talbevan.cn.mine.application.BaseActivity;

public class MainActivity extends BaseActivity {

    private void startFragment(Fragment fragment, int id, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
    }
}
