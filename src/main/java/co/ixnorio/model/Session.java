/*
 * Wraps the session token string that SessionPrefs stores and that is later sent as a bearer
 * token.
 */
package co.ixnorio.model;

public class Session
{
    private String _sessionId;

    public Session(String sessionId)
    {
        _sessionId = sessionId;
    }

    public String getSessionId()
    {
        return _sessionId;
    }

    public void setSessionId(String sessionId)
    {
        _sessionId = sessionId;
    }
}
