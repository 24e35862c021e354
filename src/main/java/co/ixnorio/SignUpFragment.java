/*
 * A registration form that validates email, password, confirmation and names, then sends them with
 * the chosen gender id, site id and phone through SignUpTask. The spinner labels come from string
 * arrays and from the static Site.all list. Their selected positions index the matching _genderIds
 * and _sites arrays when the request is built. validateFields marks each invalid field and returns
 * the last one marked, so null means the form passed. A successful result goes to the login
 * listener's onLogin, which on MainActivity is saved as the token; a failure shows the response's
 * error message.
 */
package co.ixnorio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.SignUpTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

public class SignUpFragment extends BaseNetworkFragment implements NetworkOperationListener<String>, View.OnClickListener {

    /**
     * Non-null only while a sign-up request is running; signup uses it to drop repeated presses.
     */
    private SignUpTask _authTask = null;

    // UI references.
    private EditText _emailView;
    private EditText _passwordView;
    private EditText _confirmPassView;
    private EditText _phoneView;
    private EditText _firstNameView;
    private EditText _lastNameView;
    private Spinner _genderSpinner;
    private Spinner _siteSpinner;
    /**
     * Matches gender_list entry for entry: label i in the spinner sends id i.
     */
    private String[] _genderIds;
    /**
     * Taken from Site.all when the view is built; spinner position i corresponds to _sites[i].
     */
    protected Site[] _sites;


    @Override
    protected void createMainView(ViewGroup container, LayoutInflater inflater, Bundle savedInstanceState) {
        // Set up the sign-up form.
        _sites = Site.all;
        _genderIds = getResources().getStringArray(R.array.gender_id_list);
        _phoneView = findViewById(R.id.phone_number);
        _emailView = findViewById(R.id.email);
        _passwordView = findViewById(R.id.password);
        _confirmPassView = findViewById(R.id.confirm_password);
        _genderSpinner = findViewById(R.id.gender_spinner);
        _siteSpinner = findViewById(R.id.site_spinner);
        _firstNameView = findViewById(R.id.first_name);
        _lastNameView = findViewById(R.id.last_name);

        Button signupButton = findViewById(R.id.sign_up_button);
        signupButton.setOnClickListener(this);

        String[] gendersList = getResources().getStringArray(R.array.gender_list);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, gendersList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _genderSpinner.setAdapter(genderAdapter);

        String[] sitesList = new String[_sites.length];
        // Copies each site's title in order; for example, sites titled A and B give labels A and B
        // at positions 0 and 1.
        for(int i = 0; i < sitesList.length; ++i) sitesList[i] = _sites[i].title;
        ArrayAdapter<String> siteAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sitesList);
        siteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _siteSpinner.setAdapter(siteAdapter);

        super.createMainView(container, inflater, savedInstanceState);
        // Runs once on creation, so empty required fields show their errors as soon as the form
        // opens; the return value is not used here.
        validateFields();
        _emailView.requestFocus();
    }


    /**
     * Every check runs, and each failure overwrites focusView, so the result is the last invalid
     * field in check order. For example, an invalid email and an empty last name return the
     * last-name field.
     */
    private View validateFields(){

        // Store values at the time of the attempt.
        String email = _emailView.getText().toString();
        String password = _passwordView.getText().toString();
        String conf_password = _confirmPassView.getText().toString();
        String firstName = _firstNameView.getText().toString();
        String lastName = _lastNameView.getText().toString();

        View focusView = null;


        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            _emailView.setError(getString(R.string.error_field_required));
            focusView = _emailView;
        } else if (!ValidatorUtil.isEmailValid(email)) {
            _emailView.setError(getString(R.string.error_invalid_email));
            focusView = _emailView;
        }

        if (TextUtils.isEmpty(password)) {
            _passwordView.setError(getString(R.string.error_field_required));
            focusView = _passwordView;
        } else if (!ValidatorUtil.isPasswordValid(password)) {
            _passwordView.setError(getString(R.string.error_invalid_password));
            focusView = _passwordView;
        }

        if (TextUtils.isEmpty(conf_password)) {
            _confirmPassView.setError(getString(R.string.error_field_required));
            focusView = _confirmPassView;
        } else if (!ValidatorUtil.isPasswordValid(conf_password)) {
            _confirmPassView.setError(getString(R.string.error_invalid_password));
            focusView = _confirmPassView;
        }

        if (TextUtils.isEmpty(firstName)) {
            _firstNameView.setError(getString(R.string.error_field_required));
            focusView = _firstNameView;
        }

        if (TextUtils.isEmpty(lastName)) {
            _lastNameView.setError(getString(R.string.error_field_required));
            focusView = _lastNameView;
        }

        // Runs last, so a mismatch replaces the password field's earlier message and takes the
        // focus. For example, two valid but different passwords fail only here.
        if( !password.equals(conf_password)){
            _passwordView.setError(getString(R.string.error_different_passwords));
            focusView = _passwordView;
        }

        return focusView;
    }

    private void signup() {
        if (!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            return;
        }

        if (_authTask != null) {
            return;
        }

        // Reset errors.
        _emailView.setError(null);
        _passwordView.setError(null);
        _confirmPassView.setError(null);
        _firstNameView.setError(null);
        _lastNameView.setError(null);
        setError(null);

        // Store values at the time of the attempt.
        String email = _emailView.getText().toString();
        String password = _passwordView.getText().toString();
        String conf_password = _confirmPassView.getText().toString();
        String firstName = _firstNameView.getText().toString();
        String lastName = _lastNameView.getText().toString();
        String phone = _phoneView.getText().toString();

        // Validation reads the fields again; a non-null view means at least one field failed.
        View focusView = validateFields();
        boolean cancel = focusView != null;

        if (cancel) {
            // There was an error; don't attempt sign-up and focus a
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user sign-up attempt.
            hideKeyboard();
            showProgress(true);
            // Spinner positions pick from the matching arrays; for example, position 1 sends
            // _genderIds[1] and _sites[1].id.
            _authTask = new SignUpTask(getActivity(), email, password, conf_password, firstName, lastName,
                    _genderIds[_genderSpinner.getSelectedItemPosition()],
                    _sites[_siteSpinner.getSelectedItemPosition()].id,
                    phone, this
            );
            _authTask.execute((Void) null);
        }
    }

    @Override
    public void onFinished(APIData<String> apiResponse) {
        _authTask = null;
        // The guard is cleared first; a detached fragment skips all UI work.
        if(!isAdded() || getActivity() == null) return;

        showProgress(false);
        String result = apiResponse.getResult();
        if (result != null) {

            // On success, the result string is handed to the login listener as the token.
            if(_onLoginListener != null) _onLoginListener.onLogin(result);
        } else {
            setError(apiResponse.getErrorMessage());
        }
    }
    /**
     * Shows a message whose OK button dismisses the dialog and pops the back stack to the previous
     * screen.
     */
    private void showPopup(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onCancelled() {
        // Clearing the guard lets a later press start a new request.
        _authTask = null;
        showProgress(false);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.register_your_account;
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button is handled, because it is the only view given this listener.
        int id = v.getId();
        if( id == R.id.sign_up_button){
            signup();
        }
    }


    @Override
    public int getContentLayout() { return R.layout.sign_up_layout; }

}
