/*
 * A web view screen showing the privacy_url string resource. The address is set with setCustomUrl
 * before the parent's createMainView runs, rather than returned from getUrlPath.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class PrivacyPolicyFragment extends WebViewFragment {

    @Override
    protected void createMainView(ViewGroup container, LayoutInflater inflater, Bundle savedInstanceState) {
        String url = getResources().getString(R.string.privacy_url);
        setCustomUrl(url);

        super.createMainView(container, inflater, savedInstanceState);
    }

}
