/*
 * A web view screen whose address comes from the reservations_url string resource, returned by
 * getUrlPath.
 */
package co.ixnorio;

public class ReservationsFragment extends WebViewFragment {

    @Override
    protected String getUrlPath() {
        return getResources().getString(R.string.reservations_url);
    }
}
