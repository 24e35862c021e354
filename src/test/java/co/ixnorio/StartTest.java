package co.ixnorio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ixnorio.db.SessionPrefs;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private static int drawerLock(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        return drawer.getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void startShowsTermsWithTheDrawerLocked() {
        MainActivity activity = start();

        assertNotNull(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());
        assertTrue(screen(activity) instanceof AcceptTermsFragment);
        TextView terms = view(activity, R.id.termsTextView);
        assertTrue(terms.getText().toString().startsWith("Terms of use"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(activity));
    }

    @Test
    public void acceptedTermsLeadToLoginAndAreRemembered() {
        MainActivity activity = startOnLogin();

        assertTrue(screen(activity) instanceof LoginFragment);
        for (int id : new int[]{R.id.email, R.id.password, R.id.sign_in_button, R.id.sign_up_button,
                R.id.forgotPasswordButton}) {
            assertTrue(view(activity, id).isShown());
        }
        LoginButton facebook = view(activity, R.id.facebook_login_button);
        assertEquals("Continue with Facebook", facebook.getText().toString());

        assertTrue(screen(start()) instanceof LoginFragment);
    }

    @Test
    public void recreationKeepsTheScreenAndWhatItDoes() throws Exception {
        server.addMember("turn@example.com", "secret1", "Tu Rn", "+15550110");
        ActivityController<MainActivityDev> controller = Robolectric.buildActivity(MainActivityDev.class).setup();
        idle();
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof AcceptTermsFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(activity));
        click(activity, R.id.yesButton);
        assertTrue(screen(activity) instanceof LoginFragment);

        type(activity, R.id.email, "turn@example.com");
        controller.recreate();
        idle();
        MainActivity turned = controller.get();
        assertEquals("turn@example.com", ((TextView) view(turned, R.id.email)).getText().toString());
        type(turned, R.id.password, "secret1");
        click(turned, R.id.sign_in_button);
        waitFor(() -> screen(turned) instanceof TabFragment);

        controller.recreate();
        idle();
        MainActivity member = controller.get();
        assertTrue(screen(member) instanceof TabFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(member));
        TextView name = ((NavigationView) member.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.fullname);
        assertEquals("Tu Rn", name.getText().toString());
    }

    @Test
    public void signInWithoutNetworkShowsTheDialogAndSendsNothing() throws Exception {
        server.addMember("offline@example.com", "secret1", "Off Line", "+15550101");
        MainActivity activity = startOnLogin();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        type(activity, R.id.email, "offline@example.com");
        type(activity, R.id.password, "secret1");
        click(activity, R.id.sign_in_button);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Button close = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Close", close.getText().toString());
        assertTrue(view(activity, R.id.login_form).isShown());
        Thread.sleep(300);
        idle();
        assertFalse(SessionPrefs.isLoggedIn(activity));
        assertTrue(screen(activity) instanceof LoginFragment);
    }
}
