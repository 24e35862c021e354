/*
 * Requests SMS activation for one phone number by placing the number in the URL path. It sends no
 * form fields, so the request is a GET.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import co.ixnorio.R;

public class SMSActivationTask extends BaseNetworkTask<String>
{
    private static final String SMS_ACTIVATION = "/smsactivation/";
    private final String _phoneNumber;

    public SMSActivationTask(Context context, String phoneNumber, NetworkOperationListener<String> listener)
    {
        super(context, String.class, listener);
        _phoneNumber = phoneNumber;
    }

    @Override
    public String getUrl()
    {
        Resources res = _context.getResources();
        // The phone number is URL-encoded as one path segment.
        String activationUrl = _apiUrl + SMS_ACTIVATION + Uri.encode(_phoneNumber);
        String basePath= res.getString(R.string.base_path);
        String domain = res.getString(R.string.domain);
        // The full URL is protocol + domain + base path + api_url + "/smsactivation/" + the
        // encoded number. For "+1 555", that last part becomes "%2B1%20555".
        activationUrl = res.getString(R.string.web_protocol)+ domain + basePath + activationUrl;
        return activationUrl;
    }
}
