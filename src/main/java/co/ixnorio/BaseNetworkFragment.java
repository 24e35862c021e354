/*
 * Shared base for screens that send a request from a form. It binds a form view and a progress
 * view from the layout and cross-fades between them, and it shows either a response or an error in
 * two text views, never both. Subclasses that override createMainView must call this version so
 * both views are bound before showProgress runs. It also builds the no-internet dialog that
 * subclasses show when offline, and holds the OnLoginListener that subclasses call with a token.
 */
package co.ixnorio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseNetworkFragment extends BaseFragment {
    public interface OnLoginListener {
        void onLogin(String token);
    }

    /**
     * Bound from R.id.login_form in createMainView and hidden while a request runs.
     */
    protected View _loginFormView;
    protected View _progressView;
    /**
     * Stays null until setOnLoginListener is called.
     */
    protected OnLoginListener _onLoginListener;

    @Override
    protected void createMainView(ViewGroup rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        _loginFormView = findViewById(R.id.login_form);
        _progressView = findViewById(R.id.login_progress);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        _onLoginListener = listener;
    }

    /**
     * Looked up through the root view on each call rather than cached.
     */
    protected TextView getResponseView() {
        return findViewById(R.id.response);
    }

    protected TextView getErrorView() {
        return findViewById(R.id.error);
    }

    /**
     * Showing a response always hides the error view, so only one of the two is visible.
     */
    protected void setResponse(String text) {
        getResponseView().setVisibility(View.VISIBLE);
        getErrorView().setVisibility(View.GONE);
        getResponseView().setText(text);
    }

    protected void setError(String message) {
        getResponseView().setVisibility(View.GONE);
        getErrorView().setVisibility(View.VISIBLE);
        getErrorView().setText(message);
    }

    /**
     * Shows the progress UI and hides the request form.
     * @param show determines if progress UI should be shown
     */
    protected void showProgress(final boolean show) {
        FragmentActivity activity = getActivity();
        // If the fragment hasn't been added yet, activity is null. Just return here.
        if (!isAdded() || activity == null) {
            return;
        }

        // Platform short animation duration in milliseconds, used for both fades.
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once and again in onAnimationEnd, so the final state matches show
        // after the fade.
        _loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        _loginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                _loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        _progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        _progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                _progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected AlertDialog.Builder getNoInternetDialog() {
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_no_internet_conn);
        builder.setMessage(R.string.msg_internet_required);
        builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system Wi-Fi settings screen, then closes the dialog.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Returned unshown, so the caller decides when to call show.
        return builder;
    }
}
