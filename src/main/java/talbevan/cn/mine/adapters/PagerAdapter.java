/*
 * Builds one GridViewFragment page for each entry of the list given to the constructor, each told
 * its index, for a view pager. setupPagerData must run before any page appears, and calling it
 * again rebuilds all pages. Because getItemPosition always returns POSITION_NONE, the pager drops
 * and recreates its pages on every refresh.
 */
package talbevan.cn.mine.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import talbevan.cn.mine.fragments.GridViewFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fm;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Held by reference; only its size at the last setupPagerData call decides the page count.
     */
    private List<String> mData = new ArrayList<String>();
    private final Context context;
    private int fragmentType;
    // 用何类型的Fragment
    public static final int DETAILFRAGMENT = 0;
    public static final int CLOTHESFRAGMENT = 1;

    public PagerAdapter(FragmentManager fm, Context context, List<String> data,int fragmentType) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.mData = data;
        this.fragmentType = fragmentType;
    }

    public void setupPagerData() {
        // As in the material pager, old fragments are removed from the FragmentManager and the
        // removal is executed at once, so the pager cannot find and reuse them by tag.
        if (!mFragments.isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : mFragments) {
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
            mFragments.clear();
        }

        for (int i = 0; i < mData.size(); i++) {
            GridViewFragment fragment = (GridViewFragment) Fragment.instantiate(context,
                    GridViewFragment.class.getName(), null);
            // The index is the position of the matching entry in mData.
            fragment.setData(i);
            mFragments.add(fragment);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }
}
