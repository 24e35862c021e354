/*
 * A web view screen whose address comes from the settings_url string resource, returned by
 * getUrlPath.
 */
package co.ixnorio;

public class SettingsFragment extends WebViewFragment {

    @Override
    protected String getUrlPath() {
        return getResources().getString(R.string.settings_url);
    }
}
