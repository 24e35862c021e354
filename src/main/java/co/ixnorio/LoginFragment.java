/*
 * Login screen that offers email and password sign-in, Facebook sign-in, a password reset link and
 * a sign-up link. Both sign-in paths end in a LoginTask whose result comes back to onFinished.
 * That method either shows the error and logs out of Facebook, or hands the token to the
 * OnLoginListener. The _authTask field blocks a second email login while one is running and is
 * cleared on finish or cancel. Sign-up first fetches the site list into Site.all and then opens
 * the screen chosen by a string resource.
 */
package co.ixnorio;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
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

import androidx.fragment.app.FragmentActivity;

import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.LoginTask;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.SitesTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginFragment extends BaseNetworkFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        NetworkOperationListener<String>, FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, View.OnClickListener {
    /**
     * Non-null only while a login request is in flight; request returns early while it is set.
     */
    private LoginTask _authTask = null;
    private EditText _emailView;
    private EditText _passwordView;
    private GoogleApiClient _client;
    /**
     * Created in initFacebookLogin and fed activity results, so the Facebook login button can
     * deliver its callback.
     */
    private CallbackManager callbackManager;

    @Override
    protected void createMainView(ViewGroup rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Set up the login form.
        _emailView = findViewById(R.id.email);
        _passwordView = findViewById(R.id.password);
        _passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles the layout's custom login IME action and IME_NULL, which a hardware
                // Enter key produces.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    request();
                    return true;
                }
                return false;
            }
        });

        Button signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request();
            }
        });

        Button signUpButton = findViewById(R.id.sign_up_button);
        signUpButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // This fragment's own onClick handles sign-up; it loads the sites before navigating.
        signUpButton.setOnClickListener(this);

        Button forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgotPasswordClick();
            }
        });
        // Client for the App Indexing API.
        _client = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
        // The base call binds the form and progress views, which must happen before any request
        // calls showProgress.
        super.createMainView(rootView, inflater, savedInstanceState);

        initFacebookLogin();
    }

    private void onForgotPasswordClick() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        MainActivity.selectItem(getActivity(), fragment, true);
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.facebook_login_button);
        // Only the email permission is requested, and onCompleted needs it to build the LoginTask.
        loginButton.setReadPermissions("email");
        // Binding the button to this fragment routes the login result to this fragment's
        // onActivityResult.
        loginButton.setFragment(this);
        // Callback registration
        loginButton.registerCallback(callbackManager, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void request() {
        // Connectivity is checked before the in-flight guard, so going offline shows the dialog
        // even while a request is pending.
        if (!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            return;
        }
        if (_authTask != null) {
            return;
        }

        hideKeyboard();
        // Errors from the previous attempt are cleared so only the current problems show.
        _emailView.setError(null);
        _passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = _emailView.getText().toString();
        String password = _passwordView.getText().toString();

        // The password is checked after the email, so when both fail both fields show errors but
        // focusView ends on the password field. For example, an empty email with an invalid
        // password focuses the password.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            _emailView.setError(getString(R.string.error_field_required));
            focusView = _emailView;
            cancel = true;
        } else if (!ValidatorUtil.isEmailValid(email)) {
            _emailView.setError(getString(R.string.error_invalid_email));
            focusView = _emailView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            _passwordView.setError(getString(R.string.error_field_required));
            focusView = _passwordView;
            cancel = true;
        } else if (!ValidatorUtil.isPasswordValid(password)) {
            _passwordView.setError(getString(R.string.error_invalid_password));
            focusView = _passwordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt request and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user request attempt.
            showProgress(true);
            // The task is stored before execute, so taps during the request hit the early return
            // above.
            _authTask = new LoginTask(getActivity(), email, password, this);
            _authTask.execute((Void) null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop, which spans the visible lifetime of
        // the fragment.
        _client.connect();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getActivity().getPackageName() + "/http/host/path")
        );
        // Records the start of the page view; onStop ends it with an identical action.
        AppIndex.AppIndexApi.start(_client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The end call takes the same action as the start call, so it is rebuilt with the same
        // arguments.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getActivity().getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.end(_client, viewAction);
        _client.disconnect();
    }

    @Override
    public void onFinished(APIData<String> data) {
        FragmentActivity activity = getActivity();
        // Cleared before the detach check, so a later request can start even when this result is
        // dropped.
        _authTask = null;
        // A result arriving after the fragment is detached is dropped.
        if (!isAdded() || activity == null) {
            return;
        }
        showProgress(false);
        String token = data.getResult();
        // A null token counts as failure: any Facebook session is logged out and the task's error
        // message is shown.
        if (token == null) {
            LoginManager.getInstance().logOut();
            setError(data.getErrorMessage());
        } else if (_onLoginListener != null) {
            _onLoginListener.onLogin(token);

        }
    }

    @Override
    public void onCancelled() {
        _authTask = null;
        showProgress(false);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A successful Facebook login is followed by a Graph "me" request for the profile fields,
        // whose reply arrives in onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Cancelling the Facebook dialog leaves the screen unchanged.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {
        setError(e.getMessage());
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        String email;
        String facebookId;
        String firstName;
        String lastName;
        try {
            // If the profile request failed, or any field is missing, such as an email the user
            // declined to share, the login is silently dropped.
            if (object == null) return;
            email = object.getString("email");
            facebookId = object.getString("id");
            firstName = object.getString("first_name");
            lastName = object.getString("last_name");
        } catch (JSONException e) {
            return;
        }

        showProgress(true);
        // Facebook logins send a null password together with the names and the Facebook id from
        // the profile.
        _authTask = new LoginTask(getActivity(), email, null, firstName, lastName, facebookId, this);
        _authTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Sign-up needs the site list first. On success the sites go into the static Site.all for
        // the next screen; on error the message is shown and no navigation happens.
        NetworkOperationListener<Site[]> sitesListener = new NetworkOperationListener<Site[]>() {
            @Override
            public void onFinished(APIData<Site[]> data) {
                String error = data.getErrorMessage();
                if (error != null) {
                    setError(error);
                } else {
                    Site.all = data.getResult();
                    BaseNetworkFragment fragment = resolveSignUpFragment();
                    // The host activity must implement OnLoginListener, or this cast throws
                    // ClassCastException.
                    fragment.setOnLoginListener((OnLoginListener) getActivity());
                    MainActivity.selectItem(getActivity(), fragment, true);
                }
            }

            // A cancelled site fetch leaves the screen as it was; no progress view was shown for
            // it.
            @Override
            public void onCancelled() {

            }
        };
        SitesTask task = new SitesTask(getActivity(), sitesListener);
        task.execute();
    }

    private BaseNetworkFragment resolveSignUpFragment() {
        BaseNetworkFragment fragment;
        String signUpMethod = getResources().getString(R.string.signup_method);
        // The signup_method string resource selects email, sms or barcode; any other value throws
        // UnsupportedOperationException.
        if (signUpMethod.equals("email")) {
            fragment = new SignUpFragment();
            fragment.setOnLoginListener((OnLoginListener) getActivity());
        } else if (signUpMethod.equals("sms")) {
            fragment = new SMSActivationFragment();
        } else if (signUpMethod.equals("barcode")) {
            fragment = new BarcodeActivationFragment();
        } else {
            throw new UnsupportedOperationException();
        }
        return fragment;
    }

    @Override
    public int getContentLayout() {
        return R.layout.login_layout;
    }

    @Override
    protected int getToolbarTitle() { return R.string.app_name; }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}
