/*
 * Holds static regex and length checks used to reject malformed emails, passwords and phone
 * numbers before anything is sent.
 */
package co.ixnorio.util;

import java.util.regex.Pattern;

/**
 * Plain format checks for the login and sign-up forms.
 */
public class ValidatorUtil
{
    /**
     * matches() requires the whole string to fit. So "anna@example" fails, because the domain
     * needs a dot followed by at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /**
     * An optional leading plus, then 6 to 15 digits only. "555-abc" fails on the dash and the
     * letters.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?[0-9]{6,15}");
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isEmailValid(String email)
    {
        return EMAIL.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password)
    {
        return password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isPhoneNumberValid(String phoneNumber)
    {
        return PHONE_NUMBER.matcher(phoneNumber).matches();
    }
}
