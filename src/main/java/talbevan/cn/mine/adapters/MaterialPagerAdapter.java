/*
 * Builds one MaterialFragment page for each function index from 0 to pageNum - 1, for a view
 * pager. getCount is 0 until setupPagerData runs, so it must be called before any page appears.
 * Calling it again rebuilds every page, and resetData asks each current page to fetch its data
 * again.
 */
package talbevan.cn.mine.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import talbevan.cn.mine.fragments.MaterialFragment;

import java.util.ArrayList;
import java.util.List;

public class MaterialPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fm;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private final Context context;
    private final int pageNum;

    public MaterialPagerAdapter(FragmentManager fm, Context context, int pageNum) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.pageNum = pageNum;
    }

    public void setupPagerData() {
        // FragmentPagerAdapter looks up earlier fragments in the FragmentManager by tag and reuses
        // them. The old ones are therefore removed, and the removal is run at once; otherwise the
        // new instances would never be shown.
        if (!mFragments.isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : mFragments) {
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
            mFragments.clear();
        }
        for (int i = 0; i < pageNum; i++) {
            MaterialFragment fragment = (MaterialFragment) Fragment.instantiate(context, MaterialFragment.class.getName(), null);
            // Each page is told its index, which is the only thing that tells the pages apart.
            fragment.setFunctionNum(i);
            mFragments.add(fragment);
        }
        notifyDataSetChanged();
    }

    public void resetData() {
        for (Fragment f : mFragments) {
            ((MaterialFragment) f).requestData();
        }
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
