/*
 * Pages a ViewPager through a list of fragments, with optional page titles. addFragmentList swaps
 * in a new list and shifts mBaseId. Because FragmentPagerAdapter looks up its cached fragments by
 * item id, the new pages get fresh ids and fresh fragments. getItemPosition reports old fragments
 * as gone, so the refresh removes them.
 */
package com.pelriren.ralrevan.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class QuestionFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<?> mFragment;
    private List<String> mTitleList;
    /**
     * Offset added to every item id. It grows by the old page count on each list swap.
     */
    private long mBaseId = 0;

    public QuestionFragmentPagerAdapter(FragmentManager fm, List<?> mFragment) {
        super(fm);
        this.mFragment = mFragment;
    }

    public QuestionFragmentPagerAdapter(FragmentManager fm, List<?> mFragment, List<String> mTitleList) {
        super(fm);
        this.mFragment = mFragment;
        this.mTitleList = mTitleList;
    }

    public void addFragmentList(List<?> mFragment) {
        // For example, with three old fragments the base goes from 0 to 3, so new page 0 gets id 3
        // rather than reusing the fragment cached under id 0.
        mBaseId += this.mFragment.size();
        // The list object was stored rather than copied, so this empties the list the caller
        // passed in earlier.
        this.mFragment.clear();// 先将原Fragment释放内存
        this.mFragment = null;// 再将原Fragment置空
        this.mFragment = mFragment;// 然后重新对其赋值
        notifyDataSetChanged();// 唠叨主线程：我的数据改变了，你自己看着办吧！
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mFragment.size();
    }

    @Override
    public long getItemId(int position) {
        return mBaseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mFragment.indexOf(object);
        // A fragment missing from the current list returns POSITION_NONE, which makes the
        // ViewPager drop its page.
        return index >= 0 ? index : POSITION_NONE;
    }


    @Override
    public Fragment getItem(int position) {
        // Elements must be Fragment instances. The list is typed loosely, so the cast is the only
        // check.
        return (Fragment) mFragment.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title list or a short one yields an empty title, not an exception.
        if (mTitleList != null && position < mTitleList.size()) {
            return mTitleList.get(position);
        } else {
            return "";
        }
    }
}
