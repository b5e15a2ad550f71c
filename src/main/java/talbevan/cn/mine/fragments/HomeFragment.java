/*
 * A BaseFragment subclass whose createView returns null, so the fragment has no content view of
 * its own.
 */
package talbevan.cn.mine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talbevan.cn.mine.application.BaseFragment;

public class HomeFragment extends BaseFragment {
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }
}
