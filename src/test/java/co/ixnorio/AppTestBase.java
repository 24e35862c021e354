package co.ixnorio;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import co.ixnorio.db.SMSActivationPrefs;
import co.ixnorio.db.SessionPrefs;
import co.ixnorio.db.UserPrefs;
import co.ixnorio.model.Site;
import co.ixnorio.stubs.ClubServer;

import com.facebook.internal.FacebookInitProvider;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the club server stand-in, and each test as the host starts the app: a fresh process
 * state, FacebookInitProvider created, then the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test in a class. A test that stops it must start a new one on PORT before it
     * ends.
     */
    protected static ClubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ClubServer(ClubServer.PORT).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sets each named static field to null. A missing name throws NoSuchFieldException. An
     * instance field fails, since the target is null.
     */
    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void newProcess() throws Exception {
        // A new process on a device: the static preference handles and app state start empty.
        for (Class<?> prefs : new Class<?>[]{SessionPrefs.class, UserPrefs.class, SMSActivationPrefs.class}) {
            // Each of the three prefs classes must declare both settings and editor as static
            // fields.
            clear(prefs, "settings", "editor");
        }
        // Reset so a link set by one test, as in eachTabOpensItsScreen, does not steer the next
        // start.
        IxnorioApp.deepLink = "";
        // Cleared so sites loaded in an earlier test are not reused.
        Site.all = null;
        // Created before any activity, just as the platform creates providers before a process's
        // first activity.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "co.ixnorio.FacebookInitProvider");
    }

    /** The next test's process registers for push anew, as IxnorioApp starts. */
    @After
    public void endProcess() throws Exception {
        // Runs after every test, so the next start has no push id or handlers from the test
        // before.
        clear(OneSignal.class, "playerId", "receivedHandler", "openedHandler");
    }

    protected static MainActivity start() {
        // Takes the dev activity through create, start, resume and visible, then runs the work
        // already queued.
        MainActivity activity = Robolectric.buildActivity(MainActivityDev.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only tasks already due on the paused main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as network replies arrive. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second limit. Replies come from the server on another thread, so the loop sleeps
        // in real time between idles.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // Checked after each idle, so callbacks posted by a reply have run before the test
            // looks.
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    protected static Fragment screen(MainActivity activity) {
        // Null when content_view holds no fragment; view() then throws.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    protected static <T extends View> T view(MainActivity activity, int id) {
        return screen(activity).getView().findViewById(id);
    }

    protected static void type(MainActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    /**
     * Taps the button and leaves the screen through the back stack before the reply arrives, as
     * Forgot password does; comes back to the same screen once the reply is in.
     */
    protected static void tapAndLeave(MainActivity activity, int button) throws Exception {
        // Kept so the test can check that this same instance is back afterwards.
        Fragment fragment = screen(activity);
        view(activity, button).performClick();
        // Pushed right after the tap, so the reply lands while the form is off screen.
        MainActivity.pushFragment(activity, new ResetPasswordFragment());
        // Applies the push now; otherwise it could still be pending when the reply lands.
        activity.getSupportFragmentManager().executePendingTransactions();
        // getDeclaredField only: the screen's own class must declare _authTask, holding an
        // AsyncTask.
        Field field = fragment.getClass().getDeclaredField("_authTask");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> request = (AsyncTask<?, ?, ?>) field.get(fragment);
        waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        activity.getSupportFragmentManager().popBackStack();
        idle();
        // The same instance must be back; popping restores the form rather than building a new
        // one.
        assertSame(fragment, screen(activity));
    }

    /** Accepts the terms on a new start, leaving the login screen. */
    protected static MainActivity startOnLogin() {
        MainActivity activity = start();
        // The terms are accepted here, so the next screen is login.
        click(activity, R.id.yesButton);
        return activity;
    }

    protected static MainActivity logIn(String email, String password) throws InterruptedException {
        MainActivity activity = startOnLogin();
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        click(activity, R.id.sign_in_button);
        // The tab screen appearing is what marks a login as done.
        waitFor(() -> screen(activity) instanceof TabFragment);
        return activity;
    }
}
