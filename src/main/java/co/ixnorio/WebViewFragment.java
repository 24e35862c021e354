/*
 * Base screen that shows a page in a WebView with JavaScript enabled and two custom request
 * headers. createMainView configures the view and calls loadWebPage. loadWebPage chooses the URL:
 * initialUrl first, then customUrl, then a URL built from string resources plus the subclass hooks
 * getUrlPath and getQueryString. Back presses step back through the page history until there is
 * none left.
 */
package co.ixnorio;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import co.ixnorio.db.SessionPrefs;

import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseNetworkFragment implements BackPressHandler {

  private WebView webView;

  /**
   * When set before the view is created, this is loaded as is and takes priority over customUrl
   * and the built URL.
   */
  private String initialUrl = null;

  public void setCustomUrl(String customUrl) {
    this.customUrl = customUrl;
  }

  public String getCustomUrl() {
    return customUrl;
  }

  /**
   * Used by buildUrl as the whole URL, in place of the resource-based one.
   */
  private String customUrl = null;

  public void setInitialUrl(String initialUrl) {
    this.initialUrl = initialUrl;
  }

  public String getInitialUrl() {
    return initialUrl;
  }

  @Override
  public int getContentLayout() {
    return R.layout.base_web_view_layout;
  }

  @Override
  protected void createMainView(ViewGroup mainView, LayoutInflater inflater, Bundle savedInstanceState) {

    webView = getWebView();

    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(false);
    webSettings.setJavaScriptEnabled(true);

    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    loadWebPage();

    // The parent's view setup runs only after the page load has been started.
    super.createMainView(mainView, inflater, savedInstanceState);
    EditText appKeyTextView = findViewById(R.id.appKeyTextView);
    // Fills the appKeyTextView field with the app's signature as reported by the Facebook SDK.
    appKeyTextView.setText(FacebookSdk.getApplicationSignature(getActivity()));
  }

  private String buildUrl() {
    if(customUrl != null)
      return customUrl;

    Resources resources = getResources();
    String pathPart = getUrlPath();

    String domain = resources.getString(R.string.domain);
    // The URL is protocol + domain + path + "?" + query, taken from the two string resources and
    // the two overridable hooks.
    return resources.getString(R.string.web_protocol) + domain + pathPart + "?" + getQueryString();
  }

  /**
   * Navigates back in the web view history if possible.
   */
  @Override
  public boolean onBackPress() {
    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  private WebView getWebView() {
    return findViewById(R.id.webview);
  }

  private void loadWebPage() {

    WebView myWebView = getWebView();

    myWebView.setWebViewClient(new WebViewClient());

    myWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Page console output goes to the debug log with its line and source. Returning true marks
        // the message as handled.
        Log.d("MyApplication", consoleMessage.message() + " -- From line "
            + consoleMessage.lineNumber() + " of "
            + consoleMessage.sourceId());

        return true;
      }
    });

    SessionPrefs sessionPrefs = new SessionPrefs(getActivity());
    // Reads the stored session to send its id with the request.
    final String sessionId = sessionPrefs.getSession().getSessionId();

    Map<String, String> customHeaders = new HashMap<>();
    // The session id and platform marker go only on this initial load. The WebView does not add
    // these headers to later navigations.
    customHeaders.put("ixnorio-token", sessionId);
    customHeaders.put("ixnorio-mobile-app", "android");

    if(initialUrl != null) {
      myWebView.loadUrl(initialUrl, customHeaders);
    } else {
      myWebView.loadUrl(buildUrl(), customHeaders);
    }
  }

  protected WebViewClient createWebViewClient() {
    return new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
      }
    };
  }

  protected String getQueryString() {
    return "";
  }


  protected String getUrlPath() {
    return "";
  }

  @Override
  protected int getToolbarTitle() {
    return R.string.app_name;
  }
}
