/*
 * Sends login credentials as a form POST to the login URL and expects a string in the response's
 * data node. One constructor covers email and password login. The other also carries first name,
 * last name and a facebook_id value. Fields left null are dropped by BaseNetworkTask.request, so
 * an email and password login sends only email, facebook_email and password.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;

import co.ixnorio.R;

import java.util.ArrayList;
import java.util.List;

public class LoginTask extends BaseNetworkTask<String>
{
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_FACEBOOK_EMAIL = "facebook_email";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_FACEBOOK_ID = "facebook_id";
    private static final String PARAM_FIRST_NAME = "first_name";
    private static final String PARAM_LAST_NAME = "last_name";

    private String _email;
    private String _facebookId;
    private String _password;
    private String _firstName;
    private String _lastName;

    public LoginTask(Context context, String email, String password, NetworkOperationListener<String> listener)
    {
        // Passes null for the names and the facebook_id so those fields are left out of the form.
        this(context, email, password, null, null, null, listener);
    }

    public LoginTask(Context context, String email, String password, String firstName, String lastName, String facebookId, NetworkOperationListener<String> listener)
    {
        super(context, String.class, listener);
        _email = email;
        _password = password;
        _facebookId = facebookId;
        _firstName = firstName;
        _lastName = lastName;
    }

    @Override
    public String getUrl()
    {
        Resources res = _context.getResources();
        String loginUrl = res.getString(R.string.login_url);
        String basePath= res.getString(R.string.base_path);
        String domain = res.getString(R.string.domain);
        // Uses the same protocol, domain and base path prefix as buildBaseUrl, followed by the
        // login path resource, all joined without separators.
        loginUrl = res.getString(R.string.web_protocol)+ domain + basePath + loginUrl;
        return loginUrl;
    }

    @Override
    protected List<Param> getParams()
    {
        List<Param> params = new ArrayList<>();
        // The same email value goes out twice, once under email and once under facebook_email.
        params.add(new Param(PARAM_EMAIL, _email));
        params.add(new Param(PARAM_FACEBOOK_EMAIL, _email));
        params.add(new Param(PARAM_PASSWORD, _password));
        params.add(new Param(PARAM_FACEBOOK_ID, _facebookId));
        params.add(new Param(PARAM_FIRST_NAME, _firstName));
        params.add(new Param(PARAM_LAST_NAME, _lastName));
        return params;
    }
}
