/*
 * A MainActivity whose logged-in users start on TabFragment, built on the tab_view_activity layout
 * instead of activity_main.
 */
package co.ixnorio;

public class MainActivityDev extends MainActivity {

    @Override
    protected BaseFragment getInitialFragment() {
        return new TabFragment();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.tab_view_activity;
    }
}
