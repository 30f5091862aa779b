/*
 * Supplies one tab page per position to a FragmentPagerAdapter, creating each page's fragment
 * lazily through a TabPagerListener and caching it by position. The constructor rejects an empty
 * or null title list and a count of zero or less. getCount returns that count, while titles,
 * thread data, fids and type ids are read by index from parallel lists, so each list needs at
 * least count entries. setListener must be called before the pager first asks for an item, because
 * getItem calls the listener without a null check.
 */
package com.welnotro.app.test;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welnotro.app.vo.ColumnVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTabPagerAdapter extends FragmentPagerAdapter {
    private final int PAGE_COUNT;
    private List<String> list;
    /**
     * Cache keyed by position, so the listener is asked at most once per position for the life of
     * this adapter.
     */
    private Map<Integer, Fragment> fragmentList = new HashMap<>();
    private Context context;
    private TabPagerListener listener;
    List<List<ColumnVo.VariablesBean.ForumThreadlistBean>> data;
    List<String> fids;
    List<Integer> typeIds;

    public CommonTabPagerAdapter(FragmentManager fm, int count, List<String> list, List<List<ColumnVo.VariablesBean.ForumThreadlistBean>> data, List<String> fids, List<Integer> typeIds, Context context) {
        super(fm);

        if (list == null || list.isEmpty()) {
            throw new ExceptionInInitializerError("list can't be null or empty");
        }
        if (count <= 0) {
            throw new ExceptionInInitializerError("count value error");
        }
        this.data = data;
        PAGE_COUNT = count;
        this.list = list;
        this.context = context;
        this.fids = fids;
        this.typeIds = typeIds;

    }

    public void setListener(TabPagerListener listener) {
        this.listener = listener;
    }


    @Override
    public Fragment getItem(int i) {
        Fragment fragment = fragmentList.get(i);
        if (fragment == null) {
            // On the first request for position i, the i-th entries of data, fids and typeIds go
            // to the listener; the Integer from typeIds is unboxed, so a null entry there throws.
            fragment = listener.getFragment(data.get(i), fids.get(i), typeIds.get(i));
            fragmentList.put(i, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return list.get(position);
    }


    /**
     * Factory that turns one tab's thread list, fid and type id into its page fragment.
     */
    public interface TabPagerListener {
        Fragment getFragment(List<ColumnVo.VariablesBean.ForumThreadlistBean> data, String fid, int typeId);
    }
}
