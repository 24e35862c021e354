/*
 * Carries the outcome of one request. BaseNetworkTask sets either the mapped result or an error
 * message and leaves the other null.
 */
package co.ixnorio.network;

public class APIData<T>
{
    private String mErrorMessage;
    private T mResult;

    public T getResult()
    {
        return mResult;
    }

    public void setResult(T result)
    {
        mResult = result;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }
}
