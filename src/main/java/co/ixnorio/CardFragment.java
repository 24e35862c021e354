/*
 * Shows the stored user's barcode as a CODE_128 image and as plain digits, and keeps the screen
 * awake while visible. createMainView reads the barcode from UserPrefs, renders it at the width
 * and height given by dimension resources, and sets the digit text. onDestroyView then clears the
 * keep-screen-on flag that createMainView set on the window.
 */
package co.ixnorio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.ixnorio.db.UserPrefs;
import co.ixnorio.util.BarcodeGenerator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class CardFragment extends BaseFragment {
    @Override
    protected void createMainView(ViewGroup rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Window window = getActivity().getWindow();
        // Keeps the screen on while the card is shown; the flag is set on the activity window, so
        // onDestroyView clears it when the card leaves.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String barcodeString = UserPrefs.getUser(getActivity().getApplicationContext()).getBarcode();
        ImageView barcodeImage = findViewById(R.id.barcode);
        try {
            // Dimensions are resolved to pixels and truncated to int. If encoding throws, the
            // image stays empty but the digits below are still shown.
            Bitmap bitmap = BarcodeGenerator.encodeAsBitmap(barcodeString, BarcodeFormat.CODE_128,
                    (int)getContext().getResources().getDimension(R.dimen.barcode_width),
                    (int)getContext().getResources().getDimension(R.dimen.barcode_height));
            barcodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        TextView barcodeDigits = findViewById(R.id.barcode_digits);
        barcodeDigits.setText(barcodeString);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown; the flag lives on the activity window, so it would
        // otherwise outlast this screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getContentLayout() {
        return R.layout.card_layout;
    }
}
