/*
 * Drives login, sign-up, SMS activation, password reset, push reports and network faults end to
 * end through the app's screens, against the club server that AppTestBase starts once per class.
 * Each test seeds members on that server, types into views on the current screen fragment, taps
 * buttons, and waits on the main looper until the screen or a message changes. Several tests call
 * tapAndLeave first, so a reply that arrives while the screen is off the back stack must still
 * leave it working for the next tap. Server members persist between tests, so each test uses its
 * own email and phone.
 */
package co.ixnorio;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import com.google.android.material.navigation.NavigationView;

import co.ixnorio.db.SMSActivationPrefs;
import co.ixnorio.db.SessionPrefs;
import co.ixnorio.db.UserPrefs;
import co.ixnorio.model.User;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkTask;
import co.ixnorio.network.RequestData;
import co.ixnorio.stubs.ClubServer;

import com.facebook.FacebookException;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginJobsTest extends AppTestBase {

    /**
     * Returns null rather than "null" when no error is set, so an assertion can tell a field with
     * no error from one with a message.
     */
    private static String errorOf(MainActivity activity, int id) {
        CharSequence error = ((TextView) view(activity, id)).getError();
        return error == null ? null : error.toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Both the text and VISIBLE are required, so a matching text in a hidden view does not end the
     * wait.
     */
    private static void waitForText(MainActivity activity, int id, String text) throws InterruptedException {
        waitFor(() -> text.equals(text(activity, id)) && view(activity, id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        server.addMember("anna@example.com", "secret1", "Anna Berg", "+15550102");
        MainActivity activity = startOnLogin();

        // With both fields empty, each gets the required error. The checks run straight after idle
        // with no waitFor, so this validation happens on the tap itself.
        click(activity, R.id.sign_in_button);
        assertEquals(activity.getString(R.string.error_field_required), errorOf(activity, R.id.email));
        assertEquals(activity.getString(R.string.error_field_required), errorOf(activity, R.id.password));
        // "anna@example" has no dotted domain and "123" is three characters long, so both fields
        // switch to the invalid-format errors.
        type(activity, R.id.email, "anna@example");
        type(activity, R.id.password, "123");
        click(activity, R.id.sign_in_button);
        assertEquals(activity.getString(R.string.error_invalid_email), errorOf(activity, R.id.email));
        assertEquals(activity.getString(R.string.error_invalid_password), errorOf(activity, R.id.password));
        // Invalid input keeps the login form on screen.
        assertTrue(view(activity, R.id.login_form).isShown());

        type(activity, R.id.email, "anna@example.com");
        type(activity, R.id.password, "wrong-password");
        // The first wrong-password reply arrives while Reset password is on top. Back on the login
        // screen, the same fragment must accept a second tap that shows the server's error text.
        tapAndLeave(activity, R.id.sign_in_button);
        click(activity, R.id.sign_in_button);
        waitForText(activity, R.id.error, "Wrong email or password");
        // A rejected login must not leave a session behind.
        assertFalse(SessionPrefs.isLoggedIn(activity));

        type(activity, R.id.password, "secret1");
        click(activity, R.id.sign_in_button);
        // The right password reaches the tab screen. After that, the stored user, the drawer's
        // lock mode and the header texts are checked.
        waitFor(() -> screen(activity) instanceof TabFragment);
        assertTrue(SessionPrefs.isLoggedIn(activity));
        User user = UserPrefs.getUser(activity);
        assertEquals("Anna Berg", user.getFullName());
        // The client id stored on the device must equal the one the server assigned to this email.
        assertEquals(server.member("anna@example.com").clientId, user.getClientId());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Logging in unlocks the drawer. MemberScreensTest checks that logout locks it closed
        // again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Anna Berg", ((TextView) header.findViewById(R.id.fullname)).getText().toString());
        assertEquals("anna@example.com", ((TextView) header.findViewById(R.id.email)).getText().toString());
        assertEquals("+15550102", ((TextView) header.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void loginSyncsThePushIdAndKeepsTheRefreshedToken() throws Exception {
        ClubServer.Member member = server.addMember("sync@example.com", "secret1", "Sy Nc", "+15550103");
        MainActivity activity = logIn("sync@example.com", "secret1");

        // The push player id is read from OneSignal's subscription state after login.
        String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // Waits until the server records that player id as the member's device id, which arrives
        // through the device id sync.
        waitFor(() -> playerId.equals(member.deviceId));
        // The last token the server handed this member must equal the locally stored session id,
        // so the device keeps the token returned by the sync.
        waitFor(() -> member.lastToken.equals(new SessionPrefs(activity).getSession().getSessionId()));
    }

    @Test
    public void facebookProfileLogsInAsTheSameMember() throws Exception {
        // The profile is passed straight to the fragment's Facebook callbacks, so the test
        // controls exactly which fields arrive.
        JSONObject profile = new JSONObject().put("id", "fb-42").put("email", "fay@example.com")
                .put("first_name", "Fay").put("last_name", "Book");
        MainActivity activity = startOnLogin();
        ((LoginFragment) screen(activity)).onError(new FacebookException("Facebook is not reachable"));
        // A Facebook error keeps the email form visible and puts the exception's message in the
        // error view.
        assertTrue(view(activity, R.id.email).isShown());
        assertEquals("Facebook is not reachable", text(activity, R.id.error));
        ((LoginFragment) screen(activity)).onCompleted(null, null);
        ((LoginFragment) screen(activity)).onCompleted(new JSONObject().put("id", "fb-42"), null);
        // A null profile and a profile with only an id both leave the login form up without
        // logging in.
        assertTrue(view(activity, R.id.login_form).isShown());

        ((LoginFragment) screen(activity)).onCompleted(profile, null);
        waitFor(() -> screen(activity) instanceof TabFragment);
        // Keeps the client id from the first Facebook login to compare against the second.
        long clientId = UserPrefs.getUser(activity).getClientId();
        assertEquals("Fay Book", UserPrefs.getUser(activity).getFullName());

        // With the session removed and the app started again, the same profile must log in to the
        // existing member, matched by email, and not create a new client id.
        new SessionPrefs(activity).removeSession();
        MainActivity again = start();
        ((LoginFragment) screen(again)).onCompleted(profile, null);
        waitFor(() -> screen(again) instanceof TabFragment);
        assertEquals(clientId, UserPrefs.getUser(again).getClientId());
        // The server links the Facebook id to the member found by email.
        assertEquals("fb-42", server.member("fay@example.com").facebookId);
    }

    @Test
    public void signUpByEmail() throws Exception {
        server.addMember("taken@example.com", "secret1", "Ta Ken", "+15550104");
        MainActivity activity = startOnLogin();
        click(activity, R.id.sign_up_button);
        waitFor(() -> screen(activity) instanceof SignUpFragment);
        // The spinner holds three entries. Position 1 is Riverside, which the server later records
        // as site id 17.
        Spinner sites = view(activity, R.id.site_spinner);
        assertEquals(3, sites.getCount());
        assertEquals("Riverside", sites.getItemAtPosition(1));

        type(activity, R.id.email, "taken@example.com");
        type(activity, R.id.password, "secret1");
        type(activity, R.id.confirm_password, "secret2");
        type(activity, R.id.first_name, "Nina");
        type(activity, R.id.last_name, "Neu");
        type(activity, R.id.phone_number, "+15550105");
        sites.setSelection(1);
        click(activity, R.id.sign_up_button);
        // A mismatched confirmation gives the different-passwords error on the password field.
        assertEquals(activity.getString(R.string.error_different_passwords), errorOf(activity, R.id.password));

        type(activity, R.id.confirm_password, "secret1");
        // As in login, the first reply lands while the screen is off the back stack. The retry
        // must show the duplicate-email error from the server.
        tapAndLeave(activity, R.id.sign_up_button);
        click(activity, R.id.sign_up_button);
        waitForText(activity, R.id.error, "This email is already registered");

        type(activity, R.id.email, "nina@example.com");
        click(activity, R.id.sign_up_button);
        waitFor(() -> screen(activity) instanceof TabFragment);
        assertEquals("Nina Neu", UserPrefs.getUser(activity).getFullName());
        // Selecting position 1, Riverside, reaches the server as site id "17".
        assertEquals("17", server.member("nina@example.com").siteId);
        assertEquals("F", server.member("nina@example.com").gender);
    }

    /** Places the SMS sign-up as LoginFragment does for a flavour whose signup_method is sms. */
    private static MainActivity openSmsActivation(MainActivity activity) {
        SMSActivationFragment fragment = new SMSActivationFragment();
        // The activity is the login listener, so a completed activation can move on to the tab
        // screen.
        fragment.setOnLoginListener(activity);
        MainActivity.selectItem(activity, fragment, true);
        idle();
        return activity;
    }

    @Test
    public void signUpBySms() throws Exception {
        MainActivity activity = openSmsActivation(startOnLogin());
        // "555-abc" contains letters and a dash, so the phone format check rejects it, and the
        // error shows right after idle.
        type(activity, R.id.phone_number, "555-abc");
        click(activity, R.id.proceed_button);
        assertEquals(activity.getString(R.string.error_invalid_phone_number), errorOf(activity, R.id.phone_number));

        type(activity, R.id.phone_number, "+15550106");
        tapAndLeave(activity, R.id.proceed_button);
        click(activity, R.id.proceed_button);
        waitForText(activity, R.id.response, "OK");
        assertEquals(1, new SMSActivationPrefs(activity).getCountPerWeek());
        // The server keeps the code it sent for each number, which lets the test read it back and
        // type it in.
        String code = server.smsCode("+15550106");
        assertNotNull(code);

        click(activity, R.id.have_code_button);
        waitFor(() -> screen(activity) instanceof VerifyActivationCodeFragment);
        type(activity, R.id.email, "sam@example.com");
        type(activity, R.id.password, "secret1");
        type(activity, R.id.confirm_password, "secret1");
        // A wrong code gets the server's error message, and the verification screen stays in
        // place.
        type(activity, R.id.confirmation_code, "wrong");
        click(activity, R.id.sign_up_button);
        waitForText(activity, R.id.error, "Wrong activation code");

        type(activity, R.id.confirmation_code, code);
        click(activity, R.id.sign_up_button);
        waitFor(() -> screen(activity) instanceof TabFragment);
        // The activated member's stored phone is the number the code was sent to.
        assertEquals("+15550106", UserPrefs.getUser(activity).getPhone());
    }

    @Test
    public void smsWeeklyCountRestartsAfterSevenDays() throws Exception {
        MainActivity activity = openSmsActivation(startOnLogin());
        SMSActivationPrefs prefs = new SMSActivationPrefs(activity);
        // Trace: weekAgo + ONE_HOUR is one hour inside the last week, so with two earlier sends
        // the window is still open and the next send makes 3.
        long weekAgo = System.currentTimeMillis() - SMSActivationPrefs.ONE_WEEK;
        prefs.setFirstSentTime(weekAgo + SMSActivationPrefs.ONE_HOUR);
        prefs.setCountPerWeek(2);
        type(activity, R.id.phone_number, "+15550107");
        click(activity, R.id.proceed_button);
        waitForText(activity, R.id.response, "OK");
        assertEquals(3, prefs.getCountPerWeek());

        // The first send now lies one hour before the week began, so the window restarts. The next
        // send counts as 1 and records a new first-send time later than weekAgo.
        prefs.setFirstSentTime(weekAgo - SMSActivationPrefs.ONE_HOUR);
        MainActivity again = openSmsActivation(start());
        type(again, R.id.phone_number, "+15550107");
        click(again, R.id.proceed_button);
        waitForText(again, R.id.response, "OK");
        assertEquals(1, prefs.getCountPerWeek());
        assertTrue(prefs.getFirstSentTime() > weekAgo);
    }

    @Test
    public void resetPassword() throws Exception {
        server.addMember("reset@example.com", "secret1", "Re Set", "+15550108");
        MainActivity activity = startOnLogin();
        click(activity, R.id.forgotPasswordButton);
        // The reset screen is in place right after the tap's idle.
        assertTrue(screen(activity) instanceof ResetPasswordFragment);

        // An empty email gets the required error on the reset field.
        click(activity, R.id.resetPasswordButton);
        assertEquals(activity.getString(R.string.error_field_required), errorOf(activity, R.id.resetEmail));
        type(activity, R.id.resetEmail, "nobody@example.com");
        click(activity, R.id.resetPasswordButton);
        waitForText(activity, R.id.passwordResetError, "No member has this email");

        type(activity, R.id.resetEmail, "reset@example.com");
        click(activity, R.id.resetPasswordButton);
        // A successful reset returns to the login screen.
        waitFor(() -> screen(activity) instanceof LoginFragment);
    }

    @Test
    public void notificationsAreReportedAndOpenTheDeepLink() throws Exception {
        ClubServer.Member member = server.addMember("push@example.com", "secret1", "Pu Sh", "+15550109");
        logIn("push@example.com", "secret1");
        String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        // The notification without data adds no report. The first report is m-1, and the later
        // open makes the second report.
        OneSignal.receive(new OSNotification(null));
        OneSignal.receive(new OSNotification(new JSONObject().put("message_id", "m-1")));
        waitFor(() -> server.notificationReports().size() == 1);
        Map<String, String> delivered = server.notificationReports().get(0);
        assertEquals("delivered", delivered.get("status"));
        // client_id is the member's numeric id as a decimal string, and player_id is the push id
        // read after login.
        assertEquals(Long.toString(member.clientId), delivered.get("client_id"));
        assertEquals(playerId, delivered.get("player_id"));
        assertEquals("m-1", delivered.get("message_id"));

        // Opening a notification reports it as seen and stores its deep_link in
        // IxnorioApp.deepLink. MemberScreensTest uses that field to pick the news tab on start.
        OneSignal.open(new OSNotification(new JSONObject().put("message_id", "m-2").put("deep_link", "news://today")));
        waitFor(() -> server.notificationReports().size() == 2);
        assertEquals("seen", server.notificationReports().get(1).get("status"));
        assertEquals("m-2", server.notificationReports().get(1).get("message_id"));
        assertEquals("news://today", IxnorioApp.deepLink);
    }

    @Test
    public void serverFaultsBecomeErrorMessages() throws Exception {
        MainActivity activity = start();
        // A request to an unknown path returns no result, with the server's Not Found text as the
        // error message.
        NetworkTask missing = new NetworkTask(activity, new RequestData("/nowhere", null, "GET"), null);
        APIData<String> reply = missing.execute().get(10, TimeUnit.SECONDS);
        assertNull(reply.getResult());
        assertEquals("Not Found", reply.getErrorMessage());

        // With the server stopped the connection fails, and that must also show up as an error
        // message in the reply, not as an exception from get.
        server.stop();
        try {
            reply = new NetworkTask(activity, new RequestData("/login", null, "GET"), null).execute().get(10, TimeUnit.SECONDS);
            assertNull(reply.getResult());
            assertNotNull(reply.getErrorMessage());
        } finally {
            // Restarts on the same port in finally, so later tests in the class, and stopServer,
            // still have a running server.
            server = new ClubServer(ClubServer.PORT).start();
        }
    }
}
