package co.ixnorio.network;

import android.content.Context;

import co.ixnorio.db.SessionPrefs;

import java.io.UnsupportedEncodingException;

import okhttp3.Request;

/**
 * Base for tasks that send the stored session token as a bearer header.
 */
public abstract class AuthorizedNetworkTask<T>  extends BaseNetworkTask<T>
{
    AuthorizedNetworkTask(Context context, Class<T> resultType, NetworkOperationListener<T> listener)
    {
        super(context, resultType, listener);
    }

    @Override protected void addHeaders(Request.Builder builder) throws UnsupportedEncodingException
    {
        // The base sets Authorization with header(); header() here replaces it, so the bearer
        // token is the only Authorization value.
        super.addHeaders(builder);
        SessionPrefs sessionPrefs = new SessionPrefs(_context);
        // Throws NullPointerException when no session is stored, so run this only while logged in.
        String jwt = sessionPrefs.getSession().getSessionId();
        builder.header("Authorization", "Bearer " + jwt);
    }
}
