/*
 * Web view screen whose URL path is the api_url string resource.
 */
package co.ixnorio;

public class DashboardFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        return getResources().getString(R.string.api_url);
    }
}
