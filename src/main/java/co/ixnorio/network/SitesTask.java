/*
 * Fetches the public site list and maps the data node into a Site array, filling each element's
 * public fields by name.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;

import co.ixnorio.R;
import co.ixnorio.model.Site;

public class SitesTask extends BaseNetworkTask<Site[]>
{
    private String url;

    public SitesTask(Context context, NetworkOperationListener<Site[]> listener)
    {
        super(context, Site[].class, listener);

        Resources res = _context.getResources();
        // The URL is built once here from sites_url plus "/get_public", and getUrl returns it
        // unchanged.
        String siteUrl = res.getString(R.string.sites_url) + "/get_public";
        String basePath = res.getString(R.string.base_path);
        String domain = res.getString(R.string.domain);
        url = res.getString(R.string.web_protocol) + domain + basePath + siteUrl;
    }

    @Override
    public String getUrl()
    {
        return url;
    }
}
