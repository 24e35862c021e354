/*
 * A web view screen whose address comes from the news_url string resource, returned by getUrlPath.
 */
package co.ixnorio;

public class NewsFragment extends WebViewFragment {

    @Override
    protected String getUrlPath() {
        return getResources().getString(R.string.news_url);
    }
}
