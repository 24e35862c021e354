/*
 * Web view screen that overrides getUrlPath, which buildUrl places after the domain.
 */
package co.ixnorio;

public class VisitsFragment extends WebViewFragment {

  @Override
  protected String getUrlPath() {
    return "";
  }
}
