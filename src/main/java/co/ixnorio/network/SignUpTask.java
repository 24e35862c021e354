/*
 * Registers an account by posting eight form fields to the register_url resource, under the usual
 * protocol, domain and base path prefix. Any field passed as null is left out by
 * BaseNetworkTask.request. The result is the string found in the response's data node.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;

import co.ixnorio.R;

import java.util.ArrayList;
import java.util.List;

public class SignUpTask extends BaseNetworkTask<String>
{
    private String _email;
    private String _pass;
    private String _confirmPass;
    private String _firstName;
    private String _lastName;
    private String _gender;
    private String _phone;
    private String _siteId;

    /**
     * siteId comes before phone in this parameter list, while the fields and the form order list
     * phone first. Two strings passed in the other order are swapped without any error.
     */
    public SignUpTask(Context context, String email, String pass, String confirmPass, String firstName, String lastName, String gender, String siteId, String phone, NetworkOperationListener<String> listener)
    {
        super(context, String.class, listener);

        _email = email;
        _pass = pass;
        _confirmPass = confirmPass;
        _firstName = firstName;
        _lastName = lastName;
        _gender = gender;
        _phone = phone;
        _siteId = siteId;
    }

    @Override
    public String getUrl()
    {
        Resources res = _context.getResources();
        String registerUrl = res.getString(R.string.register_url);
        String basePath= res.getString(R.string.base_path);
        String domain = res.getString(R.string.domain);
        registerUrl = res.getString(R.string.web_protocol)+ domain + basePath + registerUrl;
        return registerUrl;
    }

    @Override
    protected List<Param> getParams()
    {
        List<Param> params = new ArrayList<>();
        params.add(new Param("email", _email));
        params.add(new Param("password", _pass));
        // The confirmation is sent exactly as given; nothing here compares it with the password.
        params.add(new Param("password_confirmation", _confirmPass));
        params.add(new Param("first_name", _firstName));
        params.add(new Param("last_name", _lastName));
        params.add(new Param("gender", _gender));
        params.add(new Param("phone", _phone));
        // site_id is sent as the string passed in, with no conversion.
        params.add(new Param("site_id", _siteId));
        return params;
    }
}
