/*
 * Web view screen whose path comes from the api_url string.
 */
package co.ixnorio;

public class UserHistoryFragment extends WebViewFragment {

  @Override
  protected String getUrlPath() {
    return getResources().getString(R.string.api_url);
  }
}
