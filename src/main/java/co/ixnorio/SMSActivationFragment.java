/*
 * A phone-number screen that requests an SMS activation code and keeps, in SMSActivationPrefs, how
 * many codes were sent within a weekly window. Submitting checks connectivity, ignores presses
 * while a request is running, validates the number and starts SMSActivationTask. onFinished clears
 * the running task, updates the send timestamps and count when a code comes back, and shows the
 * response or the error. The have-code button loads the site list into the static Site.all and
 * then opens the code verification screen with the host activity as its login listener.
 */
package co.ixnorio;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.ixnorio.db.SMSActivationPrefs;
import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.SMSActivationTask;
import co.ixnorio.network.SitesTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

public class SMSActivationFragment extends BaseNetworkFragment implements NetworkOperationListener<String> {

    /**
     * Non-null only while an activation request is running; request uses it to ignore repeated
     * presses.
     */
    private SMSActivationTask _authTask = null;

    private EditText _phoneNumberView;

    private SMSActivationPrefs _prefs;

    @Override
    protected void createMainView(ViewGroup container, LayoutInflater inflater, Bundle savedInstanceState) {
        _phoneNumberView = findViewById(R.id.phone_number);
        _phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the custom activate action and IME_NULL, sent for the Enter key, submit the
                // form.
                if (id == R.id.activate || id == EditorInfo.IME_NULL) {
                    request();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.proceed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request();
            }
        });

        Button haveCodeBtn = findViewById(R.id.have_code_button);
        // Draws the button label underlined.
        haveCodeBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        haveCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SitesTask task = new SitesTask(getActivity(), new NetworkOperationListener<Site[]>() {
                    @Override
                    public void onFinished(APIData<Site[]> result) {
                        String err = result.getErrorMessage();
                        if(err != null) {
                            setError(err);
                            return;
                        }

                        // Stored in the static Site.all, which SignUpFragment later reads to fill
                        // its site spinner.
                        Site.all = result.getResult();

                        VerifyActivationCodeFragment fragment = new VerifyActivationCodeFragment();
                        // The host activity must implement OnLoginListener, as MainActivity does,
                        // or this cast throws.
                        fragment.setOnLoginListener((BaseNetworkFragment.OnLoginListener) getActivity());
                        MainActivity.selectItem(getActivity(), fragment, true);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                task.execute();
            }
        });

        _prefs = new SMSActivationPrefs(getContext());
        super.createMainView(container, inflater, savedInstanceState);
    }

    private void request() {
        // Offline: the dialog is shown and no task starts.
        if (!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            return;
        }

        // A request is already running, so this press is dropped.
        if (_authTask != null) {
            return;
        }

        hideKeyboard();

        // Reset errors.
        _phoneNumberView.setError(null);

        // Store values at the time of the attempt.
        String phoneNumber = _phoneNumberView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phoneNumber)) {
            // Both failure cases set an error and stop before any request. For example, an empty
            // field gets the required message.
            _phoneNumberView.setError(getString(R.string.error_field_required));
            focusView = _phoneNumberView;
            cancel = true;
        } else if (!ValidatorUtil.isPhoneNumberValid(phoneNumber)) {
            _phoneNumberView.setError(getString(R.string.error_invalid_phone_number));
            focusView = _phoneNumberView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt request and focus the
            // form field with an error.
            if (focusView != null) focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the SMS activation request.
            showProgress(true);
            _authTask = new SMSActivationTask(getActivity(), phoneNumber, this);
            _authTask.execute((Void) null);
        }
    }

    @Override
    public void onFinished(APIData<String> apiResponse) {
        // Cleared first so a new request is allowed whatever the result, even one that arrives
        // while the fragment is detached.
        _authTask = null;
        // A detached fragment has no views to update, so only the guard above is reset.
        if(!isAdded() || getActivity() == null) return;

        showProgress(false);
        String code = apiResponse.getResult();
        // A non-null result marks success; otherwise the response's error message is shown.
        if (code != null) {
            long now = System.currentTimeMillis();
            // The weekly window starts at the first send; after more than a week it restarts at
            // now with a zero count.
            long diff = now - _prefs.getFirstSentTime();
            // For example, if the last window started more than ONE_WEEK ago, the start moves to
            // now and the count drops to 0, then the increment below makes it 1. Inside the
            // window, a count of 2 becomes 3.
            if (diff > SMSActivationPrefs.ONE_WEEK) {
                _prefs.setFirstSentTime(now);
                _prefs.setCountPerWeek(0);
            }

            _prefs.setLastSentTime(now);
            _prefs.incrementCountPerWeek();

            // The proceed button is hidden after a successful send.
            findViewById(R.id.proceed_button).setVisibility(View.GONE);
            setResponse(code);

            setResponse("OK");
        }else{
            setError(apiResponse.getErrorMessage());
        }
    }

    @Override
    public void onCancelled() {
        // Cancellation also clears the guard and stops the progress indicator, so a new request
        // can start.
        _authTask = null;
        showProgress(false);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    @Override
    public int getContentLayout() {
        return R.layout.sms_activation_layout;
    }
}
