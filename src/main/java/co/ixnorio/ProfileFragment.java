/*
 * A web view screen whose address comes from the profile_url string resource, returned by
 * getUrlPath.
 */
package co.ixnorio;

public class ProfileFragment extends WebViewFragment {

    @Override
    protected String getUrlPath() {
        return getResources().getString(R.string.profile_url);
    }
}
