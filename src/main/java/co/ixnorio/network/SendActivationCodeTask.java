/*
 * Asks the server to send an activation code by posting the email as the single form field. The
 * target is the send_activation_code_url resource appended to the protocol, domain and base path.
 * A null email drops the field, and the call becomes a GET.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;

import co.ixnorio.R;

import java.util.ArrayList;
import java.util.List;

public class SendActivationCodeTask extends BaseNetworkTask<String>
{
    private String _email;

    public SendActivationCodeTask(Context context, NetworkOperationListener<String> listener, String email)
    {
        super(context, String.class, listener);
        _email = email;
    }

    @Override
    public String getUrl()
    {
        Resources res = _context.getResources();
        String activationCodeUrl = res.getString(R.string.send_activation_code_url);
        String basePath= res.getString(R.string.base_path);
        String domain = res.getString(R.string.domain);
        // Built the same way as buildBaseUrl plus the resource, and read fresh from resources on
        // each call.
        activationCodeUrl = res.getString(R.string.web_protocol)+ domain + basePath + activationCodeUrl;
        return activationCodeUrl;
    }

    @Override
    protected List<Param> getParams()
    {
        List<Param> params = new ArrayList<>();
        params.add(new Param("email", _email));
        return params;
    }
}
