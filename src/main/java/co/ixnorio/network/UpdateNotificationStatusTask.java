/*
 * Sends one notification status report. Unlike SyncDeviceIdTask, it extends BaseNetworkTask rather
 * than the authorized task. It appends the status path resource to the inherited base URL and
 * posts four form fields built from the constructor arguments, with a String reply type.
 */
package co.ixnorio.network;

import android.content.Context;

import co.ixnorio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a push notification's status ("delivered" or "seen") to the server.
 */
public class UpdateNotificationStatusTask extends BaseNetworkTask<String>
{
    private String _status;
    private String _clientId;
    private String _playerId;
    private String _messageId;

    public UpdateNotificationStatusTask(Context context, String status, String clientId, String playerId, String messageId)
    {
        super(context, String.class, null);
        _status = status;
        _clientId = clientId;
        _playerId = playerId;
        _messageId = messageId;
    }

    @Override
    public String getUrl()
    {
        return super.getUrl() + _context.getString(R.string.update_notification_status_url);
    }

    @Override
    protected List<Param> getParams()
    {
        List<Param> params = new ArrayList<>();
        // The receiving side reads these four names. LoginJobsTest looks up status, client_id,
        // player_id and message_id in each recorded report, so renaming any field breaks that
        // check.
        params.add(new Param("status", _status));
        params.add(new Param("client_id", _clientId));
        params.add(new Param("player_id", _playerId));
        params.add(new Param("message_id", _messageId));
        return params;
    }
}
