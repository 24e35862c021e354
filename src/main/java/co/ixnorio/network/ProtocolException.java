/*
 * Checked error for an API status code other than 200 or 201, carrying the data text.
 */
package co.ixnorio.network;

class ProtocolException extends Exception
{
    ProtocolException(String s)
    {
        super(s);
    }
}
