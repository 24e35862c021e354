package co.ixnorio;

import android.content.res.Resources;

/**
 * Web page whose path is read from the subscriptions_url string resource.
 */
public class SubscriptionsFragment extends WebViewFragment {

  @Override
  protected String getUrlPath() {
    Resources resources = getResources();
    return resources.getString(R.string.subscriptions_url);
  }
}
