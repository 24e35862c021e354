/*
 * Web view of the calendar URL from resources. A positive site id adds site_id, for example 7
 * gives site_id=7; otherwise the parent query string applies.
 */
package co.ixnorio;

public class CalendarFragment extends WebViewFragment {
    private int siteId = 0;

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    @Override
    protected String getUrlPath() {
        return getResources().getString(R.string.calendar_url);
    }

    @Override
    protected String getQueryString() {
        if (siteId > 0) {
            return "site_id=" + siteId;
        }
        return super.getQueryString();
    }
}
