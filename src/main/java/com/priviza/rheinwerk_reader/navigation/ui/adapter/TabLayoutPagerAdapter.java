/*
 * Pages through the book-tab fragments, making a new fragment in getItem for each position that
 * FragmentPagerAdapter requests. Tab titles come from the menu_item_list string array, read once
 * in the constructor; getTabView inflates a custom tab view that shows the same title.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadsFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListFragment;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragment;

/**
 * The three book tabs: 0 library, 1 reading lists, 2 downloads.
 */
public class TabLayoutPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final String[] titles;

    public TabLayoutPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.menu_item_list);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2 falls to the default and yields a library fragment, so
        // position 0 has no case of its own.
        switch (position) {
            case 1:
                return ReadingListFragment.newInstance();
            case 2:
                return DownloadsFragment.newInstance();
            default:
                return LibraryFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at three, independent of the titles array. That array needs at least
        // three entries, or getPageTitle and getTabView throw for the missing positions.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ((TextView) view.findViewById(R.id.tab_title)).setText(titles[position]);
        return view;
    }
}
