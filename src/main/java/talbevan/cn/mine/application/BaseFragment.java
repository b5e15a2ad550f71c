/*
 * Wraps each subclass's view in a shared fragment_base layout and keeps that root view across view
 * recreation. The first onCreateView inflates the wrapper and adds createView's result into its
 * contentLayout; later calls detach the cached root from its old parent and return it, so
 * createView runs once per fragment instance.
 */
package talbevan.cn.mine.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import talbevan.cn.mine.R;

public abstract class BaseFragment extends Fragment {
    private View root;
    private FrameLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (root == null) {
            root = layoutInflater.inflate(R.layout.fragment_base, viewGroup, false);
            contentLayout = (FrameLayout) root.findViewById(R.id.contentLayout);
            contentLayout.addView(createView(layoutInflater, contentLayout, bundle));
        } else {
            // The cached root must be removed from its previous container, because a view that
            // still has a parent cannot be added to a new one.
            if((root.getParent() != null) && ( root.getParent() instanceof ViewGroup )){
                ((ViewGroup)root.getParent()).removeView(root);
            }
        }
        return root;
    }

    protected abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);
}
