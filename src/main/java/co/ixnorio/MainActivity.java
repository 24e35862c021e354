/*
 * An abstract navigation-drawer activity that chooses what fills the content area: the terms
 * screen until terms are accepted, then either the login screen or the subclass's initial screen,
 * depending on the stored session. onCreate builds the layout and, on a fresh start, calls
 * onLogin(null). onTermsAccepted and the login listener callback also end in onLogin, which saves
 * a token when one is given, picks the screen and locks or unlocks the drawer. Every screen change
 * goes through the static selectItem overloads, which replace the content view and record the
 * fragment in the static currentFragment used for back handling. Once a user is logged in, the
 * drawer header shows the stored user and the OneSignal subscription id is sent to the server.
 */
package co.ixnorio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.ixnorio.db.DbHelper;
import co.ixnorio.db.SessionPrefs;
import co.ixnorio.db.UserPrefs;
import co.ixnorio.model.User;
import co.ixnorio.network.SyncDeviceIdTask;

import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

public abstract class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AcceptTermsFragment.TermsAcceptedListener, BaseNetworkFragment.OnLoginListener {

    /**
     * Created only when the layout has a drawer. setDrawerState returns before touching it when
     * the drawer is absent, so the toggle and the drawer are always present together.
     */
    private ActionBarDrawerToggle _drawerToggle;
    /**
     * The GLOBAL_PREFS file. It holds the TERMS_ACCEPTED flag, which onCreate and onLogin read and
     * onTermsAccepted writes.
     */
    private SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance of this activity; back handling reads it to reach
     * the fragment last placed by selectItem, or the one restored with a recreated activity.
     */
    private static Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before onLogin runs below, because onLogin reads the terms flag from
        // it.
        prefs = getSharedPreferences("GLOBAL_PREFS", Context.MODE_PRIVATE);

        // The views must exist before onLogin or setDrawerState, since both look up the drawer and
        // navigation views.
        createLayout();
        if (savedInstanceState == null) {
            // On a fresh start a null token means nothing is saved, and the screen is chosen only
            // from the stored terms flag and session.
            onLogin(null);
        } else {
            // A recreated activity keeps its restored screens; only the drawer and the back
            // handling are set up again.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_view);
            // Both checks must pass before the header is filled and the device id is synced again;
            // otherwise the drawer stays locked.
            if (prefs.getBoolean("TERMS_ACCEPTED", false) && SessionPrefs.isLoggedIn(this)) onLoggedIn(null);
            else setDrawerState(false);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Restored fragments come back without the listeners that were set when they were made.
        if (fragment instanceof AcceptTermsFragment) ((AcceptTermsFragment) fragment).setListener(this);
        if (fragment instanceof BaseNetworkFragment) ((BaseNetworkFragment) fragment).setOnLoginListener(this);
    }

    protected void createLayout(){
        setContentView(getContentLayoutId());
        Toolbar toolbar = getToolbar();
        if(toolbar != null) setSupportActionBar(toolbar);

        DrawerLayout drawer = getDrawerLayout();
        if(drawer != null){
            // The toolbar may be null here. The two strings are the open and close descriptions
            // the toggle announces.
            _drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(_drawerToggle);
            _drawerToggle.syncState();

            getNavigationView().setNavigationItemSelectedListener(this);
            // The header is added once per layout, which is why onLoggedIn can read it with
            // getHeaderView(0).
            getNavigationView().inflateHeaderView(R.layout.nav_header_main);
        }
    }

    private DrawerLayout getDrawerLayout(){
        return findViewById(R.id.drawer_layout);
    }

    private NavigationView getNavigationView(){
        return findViewById(R.id.nav_view);
    }

    protected Toolbar getToolbar(){
        return findViewById(R.id.toolbar);
    }

    /**
     * Locks or unlocks the drawer and shows or hides its toolbar indicator together. For example,
     * false gives LOCK_MODE_LOCKED_CLOSED, so the drawer can't be swiped open and no indicator is
     * drawn.
     */
    protected void setDrawerState(boolean enabled){
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;

        DrawerLayout drawerLayout = getDrawerLayout();
        if(drawerLayout == null) return;
        drawerLayout.setDrawerLockMode(lockMode);
        _drawerToggle.setDrawerIndicatorEnabled(enabled);
        getSupportActionBar().setHomeButtonEnabled(enabled);
        // Redraws the indicator so it matches the state that was just set.
        _drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Drawer closing and fragment handling come first; only an unhandled press reaches the
        // default behaviour of popping the back stack or finishing.
        boolean handled = handleBackPress();
        if(handled) return;

        super.onBackPressed();
    }

    /**
     * Closes the open drawer, or otherwise delegates back press handling to the current fragment.
     *
     * @return <code>true</code> if the event was handled, <code>false</code> otherwise.
     */
    protected boolean handleBackPress(){
        DrawerLayout drawer = getDrawerLayout();

        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        // The fragment decides; a false return falls through to the default back behaviour.
        if(currentFragment instanceof BackPressHandler) {
            return ((BackPressHandler)currentFragment).onBackPress();
        }

        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The card and dashboard entries do nothing without a session, while calendar and visits
        // are not gated.
        if (id == R.id.nav_card) {
            if(SessionPrefs.isLoggedIn(this))
                selectItem(new CardFragment());
        } else if (id == R.id.dashboard) {
            if(SessionPrefs.isLoggedIn(this))
                selectItem(new DashboardFragment());
        } else if (id == R.id.calendar) {
            selectItem(new CalendarFragment());
        } else if (id == R.id.visits) {
            selectItem(new VisitsFragment());
        } else if (id == R.id.privacy_policy) {
            // Privacy policy and settings are pushed onto the back stack so back returns to the
            // previous screen; the other entries replace the screen without a back entry.
            pushFragment(this, new PrivacyPolicyFragment());
        } else if (id == R.id.settings) {
            pushFragment(this, new SettingsFragment());
        }else if (id == R.id.logout) {
            // Logout clears the local session, the Facebook login and the member's stacked screens,
            // then shows the login screen with the drawer locked.
            SessionPrefs sessionPrefs = new SessionPrefs(this);
            sessionPrefs.removeSession();
            LoginManager.getInstance().logOut();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so back can't
            // return to a member screen after logout.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            selectItem(getLoginFragment());
            setDrawerState(false);
        }
        // The drawer is closed for every item, including an unknown id. Returning true marks the
        // item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Replaces the screen without adding a back-stack entry.
     */
    protected void selectItem(Fragment fragment) {
        selectItem(this, fragment, false, null);
    }

    public static void pushFragment(FragmentActivity activity, Fragment fragment){
        selectItem(activity, fragment, true, null);
    }

    public static void selectItem(FragmentActivity activity, Fragment fragment, boolean addToBackstack){
        selectItem(activity, fragment, addToBackstack, null);
    }

    /**
     * Arguments are attached before the commit. The replace removes whatever currently sits in
     * content_view.
     */
    public static void selectItem(FragmentActivity activity, Fragment fragment, boolean addToBackstack, Bundle args) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (args != null) fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_view, fragment);
        if (addToBackstack) transaction.addToBackStack(null);
        transaction.commit();
        // Recorded right after the commit is scheduled, on the shared static field, whichever
        // activity was passed in.
        currentFragment = fragment;
    }


    /*
      Beginning of Accept Terms Handling
     */
    @Override
    public void onTermsAccepted() {
        // The flag is saved first, the terms screen that onLogin pushed is popped, and then
        // onLogin runs again. Because the flag is now true, it continues to the login or initial
        // screen.
        setDrawerState(true);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("TERMS_ACCEPTED", true);
        // commit writes synchronously, and onLogin reads the flag back from the same preferences
        // right after.
        prefsEditor.commit();
        getSupportFragmentManager().popBackStack();
        onLogin(null);
    }

    /*
      Begin of Login Handling
     */
    @Override
    public void onLogin(String token) {
        // A token from a login listener is stored through DbHelper before the session check below.
        if(token != null) DbHelper.saveData(this, token);

        boolean acceptedTerm = prefs.getBoolean("TERMS_ACCEPTED", false);
        // The terms gate: the screen goes onto the back stack with the drawer locked, and nothing
        // further happens until onTermsAccepted.
        if(!acceptedTerm){
            setDrawerState(false);
            AcceptTermsFragment fragment = new AcceptTermsFragment();
            fragment.setListener(this);
            pushFragment(this, fragment);
            return;
        }

        boolean loggedIn = SessionPrefs.isLoggedIn(this);
        // The chosen screen replaces the content without a back-stack entry.
        Fragment initialFragment = loggedIn ? getInitialFragment() : getLoginFragment();
        selectItem(initialFragment);

        if(loggedIn){
            onLoggedIn(token);
        }else{
            onLoggedOut();
        }
    }

    protected void onLoggedOut() {
        setDrawerState(false);
    }

    /**
     * Unlocks the drawer, fills the header from the user in UserPrefs, marks the card entry as
     * checked and syncs the device id.
     */
    protected void onLoggedIn(String token) {
        setDrawerState(true);

        User user = UserPrefs.getUser(this);
        NavigationView navigationView = getNavigationView();
        if (navigationView != null) {
            View headerView = navigationView.getHeaderView(0);
            TextView fullName = headerView.findViewById(R.id.fullname);
            fullName.setText(user.getFullName());

            TextView email = headerView.findViewById(R.id.email);
            email.setText(user.getEmail());

            TextView phone = headerView.findViewById(R.id.phone);
            phone.setText(user.getPhone());

            getNavigationView().setCheckedItem(R.id.nav_card);
        }

        // The OneSignal subscription id can be null, for example before the device is subscribed;
        // syncDeviceId then sends nothing.
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        syncDeviceId(Long.toString(user.getClientId()), status.getSubscriptionStatus().getUserId());
    }


    /**
     * Subclasses override this to change the first screen a logged-in user sees.
     */
    protected BaseFragment getInitialFragment(){
        return new CardFragment();
    }

    /**
     * The fragment reports success through onLogin(token) on this activity.
     */
    protected Fragment getLoginFragment() {
        LoginFragment fragment = new LoginFragment();
        fragment.setOnLoginListener(this);
        return fragment;
    }


    /**
     * The arguments reach SyncDeviceIdTask in the opposite order: the device id first, then the
     * client id.
     */
    private void syncDeviceId(String userId, String deviceId) {
        if(deviceId == null) return;

        new SyncDeviceIdTask(this, deviceId, userId).execute();
    }


    /**
     * Subclasses override this to use a different root layout; createLayout inflates whichever id
     * it returns.
     */
    protected int getContentLayoutId(){
        return R.layout.activity_main;
    }
}
