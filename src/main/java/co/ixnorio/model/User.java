/*
 * Holds one user's profile: name, email, phone, barcode and a numeric client id. It is built
 * either from the JSON of a decoded token payload or from stored preference values. UserPrefs
 * reads its getters field by field to persist it.
 */
package co.ixnorio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{
    private String mFullName;
    private String mPhone;
    private String mEmail;
    private String mBarcode;
    private long mClientId;

    /**
     * Every key must be present, because org.json getString and getLong throw JSONException for a
     * missing key. getLong also throws when the value is not numeric.
     */
    public User(JSONObject json) throws JSONException
    {
        mFullName = json.getString("full_name");
        mPhone = json.getString("phone");
        mEmail = json.getString("email");
        mBarcode = json.getString("barcode");
        // The client id comes from the "sub" field.
        mClientId = json.getLong("sub");
    }

    /**
     * The parameter order is email before phone, unlike the field order above.
     */
    public User(String fullName, String email, String phone, String barcode, long clientId)
    {
        mFullName = fullName;
        mEmail = email;
        mPhone = phone;
        mBarcode = barcode;
        mClientId = clientId;
    }

    public String getFullName()
    {
        return mFullName;
    }

    public void setFullName(String fullName)
    {
        mFullName = fullName;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        mPhone = phone;
    }

    public String getBarcode()
    {
        return mBarcode;
    }

    public void setBarcode(String barcode)
    {
        mBarcode = barcode;
    }

    public long getClientId()
    {
        return mClientId;
    }

    public void setClientId(long clientId)
    {
        mClientId = clientId;
    }
}
