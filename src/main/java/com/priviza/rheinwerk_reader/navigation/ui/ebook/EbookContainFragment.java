/*
 * Hosts the library, favorite and download pages in a tabbed ViewPager and keeps the activity
 * toolbar and the CurrentFragmentUtil marker in step with the selected page. newInstance stores
 * the start tab in the arguments. onCreateView builds the pager and tab strip, then selects that
 * tab after a short delay. Every selection goes through the shared listener, which records
 * currentTab, posts a HighLightNavigationEvent and rebuilds the toolbar. 100 ms later it asks the
 * page's fragment to reload if that fragment is Reloadable.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.HighLightNavigationEvent;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.TabLayoutPagerAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;
import com.priviza.rheinwerk_reader.navigation.ui.base.Reloadable;
import com.priviza.rheinwerk_reader.navigation.util.CurrentFragmentUtil;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class EbookContainFragment extends Fragment {

  private static final String TAB_INDEX = "TAB_INDEX";

  @Inject
  DataManager dataManager;

  private TabLayout tabLayout;

  private ViewPager.OnPageChangeListener onPageChangeListener;

  /**
   * The last page reported by the listener; the delayed start-up block reads it to tell whether a
   * selection has already happened.
   */
  private int currentTab = 0;

  public static EbookContainFragment newInstance(int position) {
    Bundle args = new Bundle();
    args.putInt(TAB_INDEX, position);
    EbookContainFragment fragment = new EbookContainFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes, so the injected fields and currentTab stay with this
    // instance.
    setRetainInstance(true);
    App.getAppComponent().inject(this);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ebook_contain, container, false);
    final ViewPager viewPager = view.findViewById(R.id.viewpager);
    final TabLayoutPagerAdapter adapter = new TabLayoutPagerAdapter(getContext(), getChildFragmentManager());
    viewPager.setAdapter(adapter);
    int index = 0;
    if (getArguments() != null) {
      index = getArguments().getInt(TAB_INDEX);
    }
    int defaultPage = index;
    // The 50 ms delay also lets the onPageChangeListener field, assigned further down, be set
    // before this block reads it. Example: newInstance(2) gives defaultPage 2, so
    // setCurrentItem(2) fires the listener. With 0, the manual call stands in for it unless a
    // selection has already moved currentTab off 0.
    viewPager.postDelayed(() -> {
      if (defaultPage == 0 && currentTab == 0) {
          // The first page is already current, so the selection callback is triggered by hand
          onPageChangeListener.onPageSelected(0);
      } else if (defaultPage != 0) {
        viewPager.setCurrentItem(defaultPage);
      }
    }, 50);
    // Sets the toolbar for the start tab right away, before the delayed selection runs.
    buildUiToolbar(index);
    this.tabLayout = view.findViewById(R.id.sliding_tabs);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF0000"));
    // A zero height hides the indicator line, so only the text colors below mark the selected tab:
    // the first color is for unselected tabs, the second for the selected one.
    tabLayout.setSelectedTabIndicatorHeight(0);
    tabLayout.setTabTextColors(Color.parseColor("#48ffffff"), Color.parseColor("#ffffff"));
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      final TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null) {
        // This must follow setupWithViewPager, which creates the tabs; the adapter's view replaces
        // each default label.
        tab.setCustomView(adapter.getTabView(i));
      }
    }
    onPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        currentTab = position;
        EventBus.getDefault().post(new HighLightNavigationEvent(position));
        buildUiToolbar(position);
        // Fetched now, so the delayed block below acts on the page chosen by this selection.
        final Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
        // After the 100 ms delay the marker is set again and the page reloads its data. Positions
        // above 2 leave the marker unchanged.
        viewPager.postDelayed(() -> {
          switch (position){
            case 0:
              CurrentFragmentUtil.setCurrentFragment(CurrentFragmentUtil.CurrentFragment.LIBRARY);
              break;
            case 1:
              CurrentFragmentUtil.setCurrentFragment(CurrentFragmentUtil.CurrentFragment.FAVORITE);
              break;
            case 2:
              CurrentFragmentUtil.setCurrentFragment(CurrentFragmentUtil.CurrentFragment.DOWNLOAD);
              break;
          }
          if (fragment instanceof Reloadable) {
            ((Reloadable) fragment).reloadData();
          }
        }, 100);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    };
    viewPager.addOnPageChangeListener(onPageChangeListener);
    return view;
  }

  private void buildUiToolbar(int index) {
    // Does nothing while detached from an activity. Otherwise the index picks the title from the
    // menu_item_list array as well as the marker below, so it must be a valid position in that
    // array.
    if (getActivity() == null) return;
    ((NavigationActivity) getActivity()).updateTitle(getResources().getStringArray(R.array.menu_item_list)[index], true);
    // Every case hides the topic bar and the favorite dropdown; only the marker differs.
    switch (index){
      case 0:
        CurrentFragmentUtil.setCurrentFragment(CurrentFragmentUtil.CurrentFragment.LIBRARY);
        getActivity().findViewById(R.id.linear_topic).setVisibility(View.GONE);
        getActivity().findViewById(R.id.favorite_dropdown_select).setVisibility(View.GONE);
        break;
      case 1:
        CurrentFragmentUtil.setCurrentFragment(CurrentFragmentUtil.CurrentFragment.FAVORITE);
        getActivity().findViewById(R.id.linear_topic).setVisibility(View.GONE);
        getActivity().findViewById(R.id.favorite_dropdown_select).setVisibility(View.GONE);
        break;
      case 2:
        CurrentFragmentUtil.setCurrentFragment(CurrentFragmentUtil.CurrentFragment.DOWNLOAD);
        getActivity().findViewById(R.id.linear_topic).setVisibility(View.GONE);
        getActivity().findViewById(R.id.favorite_dropdown_select).setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Selecting the tab fires the pager's listener, so state updates just as for a swipe. tabLayout
   * is set in onCreateView, so call this only after the view exists.
   */
  public void gotoLibrary() {
    TabLayout.Tab tab = tabLayout.getTabAt(0);
    if (tab != null) {
      tab.select();
    }
  }

}
