/*
 * A general task whose path suffix and form fields come from a RequestData. getUrl appends
 * data.url to the base URL, and getParams returns data.params, so a null list produces a GET.
 */
package co.ixnorio.network;

import android.content.Context;

import java.util.List;

public class NetworkTask extends BaseNetworkTask<String>
{
    private RequestData data;

    public NetworkTask(Context context, RequestData data, NetworkOperationListener<String> listener)
    {
        super(context, String.class, listener);
        this.data = data;
    }

    @Override
    public String getUrl()
    {
        return super.getUrl() + data.url;
    }

    @Override
    protected List<Param> getParams()
    {
        return data.params;
    }

}
