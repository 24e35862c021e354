/*
 * Web view screen whose path comes from the subscriptions_url string.
 */
package co.ixnorio;

public class SubscriptionsFragment extends WebViewFragment {

  @Override
  protected String getUrlPath() {
    return getResources().getString(R.string.subscriptions_url);
  }
}
