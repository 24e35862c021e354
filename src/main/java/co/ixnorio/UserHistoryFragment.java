package co.ixnorio;

import android.content.res.Resources;

/**
 * Web page whose path is read from the api_url string resource.
 */
public class UserHistoryFragment extends WebViewFragment {

  @Override
  protected String getUrlPath() {
    Resources resources = getResources();
    return resources.getString(R.string.api_url);
  }
}
