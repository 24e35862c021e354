/*
 * Hosts a tab bar and swaps a child fragment into the tab content area to match the selected tab.
 * onTabSelected picks the fragment by comparing the tab's text with string resources, and
 * setFragment replaces the content and records it in currentFragment. Back presses are forwarded
 * to that fragment. When the site picker is shown on the start tab, this class is its listener. A
 * chosen site then opens a calendar for that site under the second-to-last tab.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

public class TabFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, BackPressHandler, SitePickerFragment.SiteSelectedListener {

  private TabLayout tabView;
  private Fragment currentFragment;


  @Override
  public void onTabSelected(TabLayout.Tab tab) {

    CharSequence text = tab.getText();

    // Tabs are matched by their visible text, not their position. A tab whose text matches no
    // resource leaves the current content unchanged.
    if(getString(R.string.menu_start).equals(text) || getString(R.string.menu_card).equals(text)) {

      String appName = getResources().getString(R.string.app_name);
      // The site picker replaces the start screen only when the app name equals one fixed value.
      // Otherwise the start and card tabs both show CardFragment.
      boolean usesSitePicker = appName.equals("Northside Athletic Club");

      if(getString(R.string.menu_start).equals(text) && usesSitePicker) {
        SitePickerFragment sitePickerFragment = new SitePickerFragment();
        sitePickerFragment.setSiteSelectedListener(this);
        setFragment(sitePickerFragment);
      } else {
        setFragment(new CardFragment());
      }

    } else if(getString(R.string.menu_profile).equals(text)) {
      setFragment(new ProfileFragment());
    } else if(getString(R.string.menu_subscriptions).equals(text)) {
      setFragment(new SubscriptionsFragment());
    } else if(getString(R.string.menu_calendar).equals(text)) {
      setFragment(new CalendarFragment());
    } else if(getString(R.string.menu_reserve).equals(text)) {
      setFragment(new ReservationsFragment());
    } else if(getString(R.string.menu_news).equals(text)) {
      setFragment(new NewsFragment());
    } else if(getString(R.string.visits).equals(text)) {
      setFragment(new VisitsFragment());
    } else if(getString(R.string.dashboard).equals(text)) {
      setFragment(new DashboardFragment());
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }

  @Override
  public boolean onBackPress() {
    if(currentFragment instanceof BackPressHandler) {
      return ((BackPressHandler)currentFragment).onBackPress();
    } else {
      return false;
    }
  }

  private void setFragment(BaseFragment fragment) {

    FragmentManager fragmentManager = getChildFragmentManager();

    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.tab_content_view, fragment);
    fragmentTransaction.commit();
    // commit() runs the transaction later, but currentFragment is set right away, so back presses
    // go to the new fragment at once.
    currentFragment = fragment;
  }

  @Override
  protected void createMainView(ViewGroup mainView, LayoutInflater inflater, Bundle savedInstanceState) {

    tabView = findViewById(R.id.tabView);
    tabView.addOnTabSelectedListener(this);
    TabLayout.Tab tab = tabView.getTabAt(0);

    if(IxnorioApp.deepLink.contains("news://")) {
      tab = tabView.getTabAt(4);
    }

    // Content is loaded by calling onTabSelected directly. If the tab is already selected,
    // select() only triggers onTabReselected, which does nothing here.
    onTabSelected(tab);
    tab.select();
  }

  @Override
  public int getContentLayout() {
    return R.layout.tab_layout;
  }

  @Override
  public void onSiteSelected(int siteId) {
    CalendarFragment calendarFragment = new CalendarFragment();
    calendarFragment.setSiteId(siteId);

    // The calendar tab is taken to be second from the end. For example, with five tabs this is
    // index 3.
    TabLayout.Tab calendarTab = tabView.getTabAt(tabView.getTabCount() - 2);
    calendarTab.select();

    // select() may already have set that tab's default fragment. Calling setFragment afterwards
    // makes the site-specific calendar replace it.
    setFragment(calendarFragment);

  }
}
