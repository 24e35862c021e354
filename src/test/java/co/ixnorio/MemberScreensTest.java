/*
 * Checks the screens a logged-in member sees: the card barcode, the tab bar and the page each tab
 * loads, site picking, web history on back, drawer navigation and logout. Each test registers a
 * new member through member() and logs in through the login form. It then selects tabs directly,
 * or drawer items through choose, which opens the drawer and draws frames so the slide can finish.
 * Web screens are checked through Robolectric's ShadowWebView, comparing the last loaded URL and
 * headers with URLs built from the app's string resources.
 */
package co.ixnorio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import co.ixnorio.db.SessionPrefs;
import co.ixnorio.stubs.ClubServer;

import com.facebook.AccessToken;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberScreensTest extends AppTestBase {
    private static int members;

    private static ClubServer.Member member() {
        members++;
        return server.addMember("m" + members + "@example.com", "secret1", "Member " + members, "+1555020" + members);
    }

    private static MainActivity logIn(ClubServer.Member member) throws InterruptedException {
        return logIn(member.email, "secret1");
    }

    /** Chooses a drawer item as a tap on it does, with the drawer open. */
    private static void choose(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation. Idling a second lets the open state settle before the
        // assertion.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Sends the item to the menu's handler, as a tap on it does.
        nav.getMenu().performIdentifierAction(itemId, 0);
        // The drawer's slide moves on as frames are drawn.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten 100 ms steps, one second in all, each followed by a draw, so the drawer's slide
        // finishes before the caller asserts.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
    }

    private static Fragment tabScreen(MainActivity activity) {
        // The tab screen hosts its pages in its child fragment manager, so the page is looked up
        // there, not in the activity's manager.
        return screen(activity).getChildFragmentManager().findFragmentById(R.id.tab_content_view);
    }

    private static ShadowWebView page(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webview));
    }

    private static String url(MainActivity activity, int pathId, String query) {
        // Path id 0 adds no path, giving protocol plus domain. The "?" is always appended, so an
        // empty query ends the URL in a bare "?".
        String path = pathId == 0 ? "" : activity.getString(pathId);
        return activity.getString(R.string.web_protocol) + activity.getString(R.string.domain) + path + "?" + query;
    }

    @Test
    public void cardShowsTheMembersBarcode() throws Exception {
        ClubServer.Member member = member();
        MainActivity activity = logIn(member);
        choose(activity, R.id.nav_card);
        assertTrue(screen(activity) instanceof CardFragment);

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view(activity, R.id.barcode)).getDrawable()).getBitmap();
        // The bitmap is built at the dimen sizes, truncated to int.
        assertEquals((int) activity.getResources().getDimension(R.dimen.barcode_width), bitmap.getWidth());
        assertEquals((int) activity.getResources().getDimension(R.dimen.barcode_height), bitmap.getHeight());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decoding the pixels back with zxing checks the bars actually drawn, not only the digits
        // text.
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals(member.barcode, read.getText());
        assertEquals(member.barcode, ((TextView) view(activity, R.id.barcode_digits)).getText().toString());
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        MainActivity activity = logIn(member());
        TabLayout tabs = view(activity, R.id.tabView);
        Class<?>[] screens = {SitePickerFragment.class, CardFragment.class, ProfileFragment.class,
                SubscriptionsFragment.class, NewsFragment.class, ReservationsFragment.class,
                DashboardFragment.class, CalendarFragment.class, VisitsFragment.class};
        // paths matches screens by index. 0 marks entries with no path, and the dashboard uses
        // api_url. Only WebViewFragment tabs are compared.
        int[] paths = {0, 0, R.string.profile_url, R.string.subscriptions_url, R.string.news_url,
                R.string.reservations_url, R.string.api_url, R.string.calendar_url, 0};
        assertEquals(screens.length, tabs.getTabCount());
        for (int i = screens.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(screens[i], tabScreen(activity).getClass());
            if (tabScreen(activity) instanceof WebViewFragment) {
                assertEquals(url(activity, paths[i], ""), page(tabScreen(activity)).getLastLoadedUrl());
            }
        }

        // With a news deep link pending, a new start selects the News tab at position 4.
        IxnorioApp.deepLink = "news://today";
        MainActivity again = start();
        assertTrue(tabScreen(again) instanceof NewsFragment);
        assertEquals(4, ((TabLayout) view(again, R.id.tabView)).getSelectedTabPosition());
    }

    @Test
    public void sitePickerOpensThatSitesCalendar() throws Exception {
        MainActivity activity = logIn(member());
        TabLayout tabs = view(activity, R.id.tabView);
        int[] buttons = {R.id.firstSite, R.id.secondSite, R.id.thirdSite};
        // The three site buttons map to site ids 1, 17 and 21. Each opens the calendar tab,
        // position 7, with that id in the query, such as site_id=17.
        int[] siteIds = {1, 17, 21};
        for (int i = 0; i < buttons.length; i++) {
            // Returns to the picker tab each round, because picking a site leaves the calendar tab
            // selected.
            tabs.getTabAt(0).select();
            idle();
            tabScreen(activity).getView().findViewById(buttons[i]).performClick();
            idle();
            assertEquals(7, tabs.getSelectedTabPosition());
            assertTrue(tabScreen(activity) instanceof CalendarFragment);
            assertEquals(url(activity, R.string.calendar_url, "site_id=" + siteIds[i]),
                    page(tabScreen(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void webPagesCarryTheSessionAndGoBackInTheirHistory() throws Exception {
        MainActivity activity = logIn(member());
        ((TabLayout) view(activity, R.id.tabView)).getTabAt(2).select();
        idle();
        ShadowWebView profile = page(tabScreen(activity));
        // The profile page is loaded with the session id under ixnorio-token and the app marker
        // under ixnorio-mobile-app as extra HTTP headers.
        assertEquals(new SessionPrefs(activity).getSession().getSessionId(),
                profile.getLastAdditionalHttpHeaders().get("ixnorio-token"));
        assertEquals("android", profile.getLastAdditionalHttpHeaders().get("ixnorio-mobile-app"));

        choose(activity, R.id.privacy_policy);
        Fragment privacy = screen(activity);
        assertTrue(privacy instanceof PrivacyPolicyFragment);
        WebView webView = privacy.getView().findViewById(R.id.webview);
        assertEquals(activity.getString(R.string.privacy_url), webView.getUrl());
        // The member follows a link: the page has a history to go back in.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        shadowOf(webView).pushEntryToHistory("http://localhost:8642/privacy/cookies");
        // The first back steps the page back in its history and keeps the privacy screen. Only the
        // second back pops to the tab screen.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.privacy_url), webView.getUrl());
        assertTrue(screen(activity) instanceof PrivacyPolicyFragment);
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof TabFragment);
    }

    @Test
    public void drawerChoicesReplaceOrStackTheScreen() throws Exception {
        MainActivity loggedOut = startOnLogin();
        // While logged out, choosing the card and the dashboard leaves the login screen in place.
        choose(loggedOut, R.id.nav_card);
        choose(loggedOut, R.id.dashboard);
        assertTrue(screen(loggedOut) instanceof LoginFragment);

        ClubServer.Member member = member();
        type(loggedOut, R.id.email, member.email);
        type(loggedOut, R.id.password, "secret1");
        click(loggedOut, R.id.sign_in_button);
        waitFor(() -> screen(loggedOut) instanceof TabFragment);
        MainActivity activity = loggedOut;
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back stack depth after login. The replacing items must keep this depth, while privacy
        // policy and settings each add one entry.
        int stack = activity.getSupportFragmentManager().getBackStackEntryCount();
        int[] replacing = {R.id.nav_card, R.id.dashboard, R.id.calendar, R.id.visits};
        Class<?>[] replaced = {CardFragment.class, DashboardFragment.class, CalendarFragment.class, VisitsFragment.class};
        for (int i = 0; i < replacing.length; i++) {
            choose(activity, replacing[i]);
            assertEquals(replaced[i], screen(activity).getClass());
            assertEquals(stack, activity.getSupportFragmentManager().getBackStackEntryCount());
            // Each choice also closes the drawer.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        choose(activity, R.id.privacy_policy);
        assertTrue(screen(activity) instanceof PrivacyPolicyFragment);
        choose(activity, R.id.settings);
        assertTrue(screen(activity) instanceof SettingsFragment);
        assertEquals(url(activity, R.string.settings_url, ""), page(screen(activity)).getLastLoadedUrl());
        // Two stacking choices, privacy policy and then settings, make stack + 2.
        assertEquals(stack + 2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        MainActivity activity = logIn(member());
        choose(activity, R.id.privacy_policy);
        // A Facebook token is set here so the test can see that logout clears it too.
        AccessToken.setCurrentAccessToken(new AccessToken("token", activity.getString(R.string.facebook_app_id),
                "fb-1", null, null, null, null, null, null, null));

        // Logout from the stacked privacy screen ends on login, with no session, no Facebook token
        // and the drawer locked closed.
        choose(activity, R.id.logout);
        assertNull(new SessionPrefs(activity).getSession());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(screen(activity) instanceof LoginFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // After logout, back from login finishes the activity instead of returning to earlier
        // screens.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        // A new start also lands on login, so the ended session is not restored.
        assertTrue(screen(start()) instanceof LoginFragment);
    }
}
