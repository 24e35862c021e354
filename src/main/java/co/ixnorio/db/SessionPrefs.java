/*
 * Keeps the session token as one string in a private SharedPreferences file and answers whether a
 * user is logged in. The file handle is static and is cached from the first Context, and each new
 * instance swaps in a fresh shared editor. DbHelper writes the token through setSession, and
 * network code reads it back through getSession.
 */
package co.ixnorio.db;

import android.content.Context;
import android.content.SharedPreferences;

import co.ixnorio.model.Session;

public class SessionPrefs
{
    private static final String PACKAGE_NAME = "com.fitness33.fitness33";
    private static final String PREFS_NAME = PACKAGE_NAME + ".SessionPrefs";

    private static final String KEY = PACKAGE_NAME +".SessionID";

    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;

    public SessionPrefs(Context context)
    {
        if(settings == null)
        {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
    }

    private static String getSessionId(Context context)
    {
        SessionPrefs sessionPrefs = new SessionPrefs(context);
        Session session = sessionPrefs.getSession();
        // Null when no token is stored.
        return (session != null ? session.getSessionId() : null);
    }

    public static boolean isLoggedIn(Context context)
    {
        String sessionId = getSessionId(context);
        // An empty stored string counts as logged out, the same as no token at all.
        return (sessionId != null && !sessionId.isEmpty());
    }

    public Session getSession()
    {
        if(settings.contains(KEY))
        {
            String id = settings.getString(KEY, "");
            return new Session(id);
        }

        return null;
    }

    void setSession(Session session)
    {
        // A null session leaves any stored token in place.
        if(session == null) return;

        editor.putString(KEY, session.getSessionId());
        commit();
    }

    public void removeSession()
    {
        // After removal, getSession returns null and isLoggedIn returns false.
        editor.remove(KEY);
        commit();
    }

    private void commit()
    {
        editor.commit();
    }
}
