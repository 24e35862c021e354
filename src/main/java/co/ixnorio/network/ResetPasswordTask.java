/*
 * Posts the given email as the only form field to the base URL plus the reset_password_url
 * resource. A null email leaves no fields, so the request goes out as a GET instead.
 */
package co.ixnorio.network;

import android.content.Context;

import co.ixnorio.R;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordTask extends BaseNetworkTask<String>
{
    private String email;

    public ResetPasswordTask(Context context, NetworkOperationListener<String> listener, String email)
    {
        super(context, String.class, listener);
        this.email = email;
    }

    @Override
    public String getUrl()
    {
        // The resource is appended directly, so it must supply any leading slash itself.
        return super.getUrl() + _context.getString(R.string.reset_password_url);
    }

    @Override
    protected List<Param> getParams()
    {
        List<Param> params = new ArrayList<>();
        params.add(new Param("email", email));
        return params;
    }
}
