/*
 * Completes sign-up with an emailed activation code. The form is checked locally, then its fields
 * are posted with the first known site's id. A returned token logs the user in. Views, sites, the
 * login listener, showProgress and setError come from SignUpFragment. onClick starts the request
 * and shows progress, and onFinished or onCancelled hides it again.
 */
package co.ixnorio;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.NetworkTask;
import co.ixnorio.network.Param;
import co.ixnorio.network.RequestData;
import co.ixnorio.util.ValidatorUtil;

import java.util.ArrayList;
import java.util.List;

public class VerifyActivationCodeFragment extends SignUpFragment implements NetworkOperationListener<String>, View.OnClickListener {

  private EditText emailField;
  private EditText passwordField;
  private EditText confirmField;
  private EditText codeField;

  @Override
  protected void createMainView(ViewGroup mainView, LayoutInflater inflater, Bundle savedInstanceState) {
    _sites = Site.all;
    _loginFormView = findViewById(R.id.login_form);
    _progressView = findViewById(R.id.login_progress);
    emailField = mainView.findViewById(R.id.email);
    passwordField = mainView.findViewById(R.id.password);
    confirmField = mainView.findViewById(R.id.confirm_password);
    codeField = mainView.findViewById(R.id.confirmation_code);

    Button buttonTerms = findViewById(R.id.termsButton);
    buttonTerms.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    buttonTerms.setOnClickListener(this);

    mainView.findViewById(R.id.sign_up_button).setOnClickListener(this);
  }

  @Override
  public int getContentLayout() {
    return R.layout.verify_activation_code_fragment;
  }

  @Override
  public void onFinished(APIData<String> apiData) {
    FragmentActivity activity = getActivity();

    // The network task can finish after the fragment is detached, so the result is ignored when
    // there is no activity to update.
    if(!isAdded() || activity == null)
      return;

    showProgress(false);
    String token = apiData.getResult();
    if(token != null) {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      // Pops two back-stack entries before reporting the login. popBackStack only queues each pop,
      // so they run after this method returns.
      for(int i = 0; i < 2; i++)
        fragmentManager.popBackStack();

      if(_onLoginListener != null)
        _onLoginListener.onLogin(token);
    } else {
      // A null result counts as failure, and the API's error message is shown.
      setError(apiData.getErrorMessage());
    }

  }

  @Override
  public void onCancelled() {
    showProgress(false);
  }

  /**
   * Stops at the first failing check and sets an error only on that field. The order is email,
   * password, confirmation, then code. For example, a valid email with a password rejected by
   * isPasswordValid marks only the password field, and the confirmation is not checked.
   */
  private boolean validateInput() {

    String email = emailField.getText().toString();
    String password = passwordField.getText().toString();
    String confirm = confirmField.getText().toString();
    String code = codeField.getText().toString();

    if (TextUtils.isEmpty(email)) {
      emailField.setError(getString(R.string.error_field_required));
      return false;
    }
    if (!ValidatorUtil.isEmailValid(email)) {
      emailField.setError(getString(R.string.error_invalid_email));
      return false;
    }
    if (TextUtils.isEmpty(password)) {
      passwordField.setError(getString(R.string.error_field_required));
      return false;
    }
    if (!ValidatorUtil.isPasswordValid(password)) {
      passwordField.setError(getString(R.string.error_invalid_password));
      return false;
    }
    if (TextUtils.isEmpty(confirm)) {
      confirmField.setError(getString(R.string.error_field_required));
      return false;
    }
    if (!ValidatorUtil.isPasswordValid(confirm)) {
      confirmField.setError(getString(R.string.error_invalid_password));
      return false;
    }

    // The match check runs only after both passwords have passed format validation. A mismatch is
    // reported on the confirmation field.
    if (!password.equals(confirm)) {
      confirmField.setError(getString(R.string.error_different_passwords));
      return false;
    }

    if (TextUtils.isEmpty(code)) {
      codeField.setError(getString(R.string.error_field_required));
      return false;
    }

    return true;
  }

  @Override
  public void onClick(View v) {
    // Every click routed here runs validation and, if it passes, sends the request.
    if (!validateInput()) {
      return;
    }

    List<Param> params = new ArrayList<Param>();
    params.add(new Param("email", emailField.getText().toString()));
    params.add(new Param("password", passwordField.getText().toString()));
    params.add(new Param("password_confirmation", confirmField.getText().toString()));
    // Uses the first entry of Site.all. An empty array would throw ArrayIndexOutOfBoundsException.
    params.add(new Param("site_id", _sites[0].id));
    // Terms agreement is always sent as "yes".
    params.add(new Param("agree_terms", "yes"));
    params.add(new Param("activation_code", codeField.getText().toString()));

    Resources res = getResources();
    RequestData requestData = new RequestData(res.getString(R.string.verify_activation_code_url), params, "POST");

    NetworkTask task = new NetworkTask(getActivity(), requestData, this);
    // Progress is shown before execute(). It is hidden again in onFinished or onCancelled.
    showProgress(true);
    task.execute();

  }
}
