/*
 * A password reset form that checks the email field is filled and well formed, sends it through
 * ResetPasswordTask and shows progress until the task calls back. On success it hides the keyboard
 * and pops this screen off the back stack; on failure it shows the server's message in the error
 * text.
 */
package co.ixnorio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.ResetPasswordTask;
import co.ixnorio.util.ValidatorUtil;

public class ResetPasswordFragment extends BaseNetworkFragment implements NetworkOperationListener<String> {
    private EditText emailField;
    private TextView errorField;

    
    @Override
    public int getContentLayout() {
        return R.layout.password_reset_layout;
    }

    @Override
    protected void createMainView(ViewGroup container, LayoutInflater inflater, Bundle savedInstanceState) {
        // The parent runs before the lookups below, which search container for the form's views.
        super.createMainView(container, inflater, savedInstanceState);

        emailField = container.findViewById(R.id.resetEmail);
        errorField = container.findViewById(R.id.passwordResetError);

        Button resetPasswordButton = container.findViewById(R.id.resetPasswordButton);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordClick();
            }
        });

        emailField.requestFocus();
    }

    public void onResetPasswordClick(){
        // Hides the previous server error so a new attempt starts clean.
        errorField.setVisibility(View.INVISIBLE);

        String email = emailField.getText().toString();
        // Both failure cases mark the field, focus it and return before any request is sent. For
        // example, an empty field gets the required message and an address that fails
        // ValidatorUtil gets the invalid message.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            emailField.requestFocus();
            return;
        } else if (!ValidatorUtil.isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return;
        }

        showProgress(true);
        ResetPasswordTask task = new ResetPasswordTask(getActivity(), this, email);
        task.execute();
    }

    @Override
    public void onFinished(APIData<String> result) {
        // Progress stops whatever the outcome. A null error message counts as success.
        showProgress(false);

        String responseErrorMessage = result.getErrorMessage();
        if(responseErrorMessage == null){
            hideKeyboard();
            // Success leaves the form by popping the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }else{
            errorField.setVisibility(View.VISIBLE);
            errorField.setText(responseErrorMessage);
        }
    }

    @Override
    public void onCancelled() {}
}
