/*
 * Stores a newly issued token as the session, then fills user slot 0 from the token's decoded
 * payload, so both preference stores reflect the same login.
 */
package co.ixnorio.db;

import android.content.Context;
import android.util.Base64;

import co.ixnorio.model.Session;
import co.ixnorio.model.User;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper
{
    public static void saveData(Context context, String newToken)
    {
        // The session is saved before any parsing, so a payload that fails to decode still leaves
        // the token stored.
        SessionPrefs sessionHelper = new SessionPrefs(context);
        sessionHelper.setSession(new Session(newToken));
        // Index 1 is the middle segment of a dot-separated token such as "a.b.c".
        String payload = newToken.split("\\.")[1];
        try
        {
            // URL_SAFE decodes the base64 variant that uses '-' and '_' in place of '+' and '/'.
            byte[] data = Base64.decode(payload, Base64.URL_SAFE);
            String jsonStr = new String(data, "UTF-8");
            JSONObject json = new JSONObject(jsonStr);
            UserPrefs userPrefs = new UserPrefs(context);
            // Every call overwrites slot 0, whatever it held before.
            userPrefs.setUser(new User(json), 0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
