/*
 * Barcode activation screen that reuses the form and progress views bound by BaseNetworkFragment,
 * adding nothing to that binding. request checks connectivity and shows the no-internet dialog
 * when offline. Otherwise it hides the keyboard, swaps the form for the progress view and starts a
 * POST NetworkTask with this fragment as listener. onCancelled restores the form, while onFinished
 * leaves the UI as it is.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.NetworkTask;
import co.ixnorio.network.RequestData;
import co.ixnorio.util.NetworkUtil;

public class BarcodeActivationFragment extends BaseNetworkFragment
        implements NetworkOperationListener<String> {
    @Override
    protected void createMainView(ViewGroup rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.createMainView(rootView, inflater, savedInstanceState);
    }

    private void request() {
        if (!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            // Returns before the progress UI is touched, so the form stays visible while offline.
            return;
        }

        hideKeyboard();
        showProgress(true);
        RequestData requestData = new RequestData("", null, "POST");
        NetworkTask task = new NetworkTask(getActivity(), requestData, this);
        task.execute((Void) null);
    }

    @Override
    public void onFinished(APIData<String> data) {
    }

    @Override
    public void onCancelled() {
        showProgress(false);
    }

    @Override
    public int getContentLayout() {
        return R.layout.barcode_activation_layout;
    }

    @Override
    protected int getToolbarTitle() { return R.string.app_name; }
}
