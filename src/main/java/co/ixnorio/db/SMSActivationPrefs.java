/*
 * Persists SMS activation bookkeeping in a private SharedPreferences file: the first and last send
 * times and a per-week count. The file handle is static and is loaded once, from the first Context
 * given. Each construction replaces the shared editor, so every instance reads and writes the same
 * stored values. Each setter commits at once.
 */
package co.ixnorio.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SMSActivationPrefs
{
    /**
     * In milliseconds: 60 × 60 × 1000 = 3600000.
     */
    public static final long ONE_HOUR = 3600000L;
    /**
     * In milliseconds: 7 × 24 × 3600000 = 604800000.
     */
    public static final long ONE_WEEK = 604800000L;

    private static final String PACKAGE_NAME = "com.fitness33.fitness33";
    private static final String PREFS_NAME = PACKAGE_NAME + ".SMSActivationPrefs";

    private static final String FIRST_SENT = PACKAGE_NAME +".FirstSent";
    private static final String LAST_SENT = PACKAGE_NAME +".LastSent";
    private static final String COUNT_PER_WEEK = PACKAGE_NAME +".CountPerWeek";

    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;

    public SMSActivationPrefs(Context context)
    {
        if(settings == null)
        {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
    }

    public long getFirstSentTime()
    {
        // An absent key returns 0, the same value a stored 0 would give.
        if(settings.contains(FIRST_SENT))
        {
            return settings.getLong(FIRST_SENT, 0);
        }

        return 0L;
    }

    public void setFirstSentTime(long time)
    {
        editor.putLong(FIRST_SENT, time);
        commit();
    }

    public long getLastSentTime()
    {
        if(settings.contains(LAST_SENT))
        {
            return settings.getLong(LAST_SENT, 0);
        }

        return 0L;
    }

    public void setLastSentTime(long time)
    {
        editor.putLong(LAST_SENT, time);
        commit();
    }

    public int getCountPerWeek()
    {
        if(settings.contains(COUNT_PER_WEEK))
        {
            return settings.getInt(COUNT_PER_WEEK, 0);
        }

        return 0;
    }

    /**
     * Reads the stored count and writes it back plus one. With nothing stored, the count goes from
     * 0 to 1; a stored 2 becomes 3.
     */
    public void incrementCountPerWeek()
    {
        int count = getCountPerWeek();
        setCountPerWeek(count +1);
    }

    public void setCountPerWeek(int count)
    {
        editor.putInt(COUNT_PER_WEEK, count);
        commit();
    }

    private void commit()
    {
        // SharedPreferences.Editor.commit writes synchronously on the calling thread before
        // returning.
        editor.commit();
    }
}
