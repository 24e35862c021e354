/*
 * Shows a terms screen whose text comes from an HTML asset, and either reports acceptance to a
 * registered listener or ends the process. createMainView loads the asset through loadTerms,
 * renders it as styled text and attaches onClick only to the yes button. A click on any other view
 * routed to onClick, and the back key through onBackPress, both call System.exit. setListener must
 * be called before the yes button is pressed, because onClick calls the listener directly.
 */
package co.ixnorio;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AcceptTermsFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {
    private String terms;
    /**
     * Receives the single acceptance callback and stays null until setListener runs.
     */
    TermsAcceptedListener listener;

    @Override
    public int getContentLayout() {
        return R.layout.accept_terms_layout;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.yesButton) {
            listener.onTermsAccepted();
        } else {
            // Any click other than the yes button ends the whole process, not just this screen.
            System.exit(0);
        }
    }

    @Override
    public boolean onBackPress() {
        System.exit(0);
        return true;
    }

    public interface TermsAcceptedListener {
        void onTermsAccepted();
    }

    public void setListener(TermsAcceptedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void createMainView(ViewGroup rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        terms = loadTerms("terms.html");
        Button yesButton = rootView.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(this);
        TextView termsTextView = rootView.findViewById(R.id.termsTextView);
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older releases fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsTextView.setText(Html.fromHtml(terms, Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsTextView.setText(Html.fromHtml(terms));
        }
    }

    public String loadTerms(String filename) {
        Resources res = getResources();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            AssetManager assetManager = res.getAssets();
            InputStream inputStream = assetManager.open(filename);
            // The buffer is sized from available() and filled by one read call, then copied into
            // the byte stream.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            byteArrayOutputStream.write(buffer);
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            Log.e("Ixnorio: ", "Could not load terms.");
            // A missing or unreadable asset leaves the screen with empty text instead of failing.
            return "";
        }
        return byteArrayOutputStream.toString();
    }
}
