/*
 * Pager adapter over caller-owned lists: pages and count come from the fragment list, and titles
 * come by index from the optional title list.
 */
package com.welnotro.app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/** The pages of a ViewPager: the given fragments, titled by the given titles (none when the list is short). */
public class DynamicFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public DynamicFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // With this behaviour, only the shown page's fragment is resumed, so onResume-based hooks
        // fire only for the visible page.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public Fragment getCurrentItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With three fragments and two titles, page 2 has no title; a null list gives no title for
        // any page.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
