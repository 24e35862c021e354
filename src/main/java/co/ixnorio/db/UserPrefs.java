/*
 * Stores user profiles in numbered slots inside one private SharedPreferences file, with each
 * field under its own key built from the slot index. A slot counts as occupied only when its
 * client-id key exists, so reads, the first-free-slot search and deletes all depend on that key.
 * The static getUser reads slot 0, which DbHelper fills from the session token. The file handle is
 * static and cached from the first Context, and each constructor call replaces the shared editor.
 */
package co.ixnorio.db;

import android.content.Context;
import android.content.SharedPreferences;

import co.ixnorio.model.User;

public class UserPrefs
{
    private static final String PACKAGE_NAME = "com.fitness33.fitness33";
    private static final String PREFS_NAME = PACKAGE_NAME + ".UserPrefs";

    public static final String KEY_PREFIX = PACKAGE_NAME +".KEY";
    private static final String KEY_FULL_NAME = PACKAGE_NAME +".KEY_FULL_NAME";
    private static final String KEY_EMAIL = PACKAGE_NAME +".KEY_EMAIL";
    private static final String KEY_PHONE = PACKAGE_NAME +".KEY_PHONE";
    private static final String KEY_CLIENT_ID = PACKAGE_NAME +".KEY_CLIENT_ID";
    private static final String KEY_BARCODE = PACKAGE_NAME +".KEY_BARCODE";

    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;

    public static User getUser(Context context)
    {
        UserPrefs userPrefs = new UserPrefs(context);
        return userPrefs.getUser(0);
    }

    public UserPrefs(Context context)
    {
        if(settings == null)
        {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
    }

    private String getFieldKey(int index, String field)
    {
        // For index 2 and the email field this gives KEY_PREFIX + "2_" + KEY_EMAIL. The field
        // argument is itself a full key string, not a short name.
        return KEY_PREFIX + index + "_" + field;
    }

    public void setUser(User user)
    {
        // The first slot without a user, so slots stay consecutive from 0.
        int position = 0;
        while (getUser(position) != null) position++;
        // If slots 0 to 2 are filled and deleteUser(1) has run, this picks slot 1 and leaves slot
        // 2 as it is.
        setUser(user, position);
    }

    public void setUser(User user, int position)
    {
        // A null user writes nothing.
        if(user == null) return;

        // Any values already in the slot are overwritten, and all five puts go out in a single
        // commit.
        editor.putString(getFieldKey(position, KEY_FULL_NAME), user.getFullName());
        editor.putString(getFieldKey(position, KEY_EMAIL), user.getEmail());
        editor.putString(getFieldKey(position, KEY_PHONE), user.getPhone());
        editor.putString(getFieldKey(position, KEY_BARCODE), user.getBarcode());
        editor.putLong(getFieldKey(position, KEY_CLIENT_ID), user.getClientId());
        editor.commit();
    }

    public User getUser(int position)
    {
        String client_id_key = getFieldKey(position, KEY_CLIENT_ID);

        // Only the client id decides whether the slot exists. Any other missing field comes back
        // as "".
        if(settings.contains(client_id_key))
        {
            String full_name = settings.getString(getFieldKey(position, KEY_FULL_NAME), "");
            String email = settings.getString(getFieldKey(position, KEY_EMAIL), "");
            String phone = settings.getString(getFieldKey(position, KEY_PHONE), "");
            String barcode = settings.getString(getFieldKey(position, KEY_BARCODE), "");
            long clientId = settings.getLong(client_id_key, 0);
            return new User(full_name, email, phone, barcode, clientId);
        }

        return null;
    }

    /**
     * Once the client id key is removed, the slot looks empty to getUser and to the free-slot
     * search. Later slots keep their indexes.
     */
    public void deleteUser(int position)
    {
        editor.remove(getFieldKey(position, KEY_FULL_NAME));
        editor.remove(getFieldKey(position, KEY_EMAIL));
        editor.remove(getFieldKey(position, KEY_PHONE));
        editor.remove(getFieldKey(position, KEY_BARCODE));
        editor.remove(getFieldKey(position, KEY_CLIENT_ID));
        editor.commit();
    }
}
