/*
 * Builds the request that registers a push device id for a logged-in member. It extends the
 * authorized task, appends the sync path resource to the inherited base URL and sends the device
 * id and user id as two form fields, with the reply typed as a String.
 */
package co.ixnorio.network;

import android.content.Context;

import co.ixnorio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the push device id for the logged-in client; the reply may carry a refreshed token.
 */
public class SyncDeviceIdTask extends AuthorizedNetworkTask<String>
{
    private String _deviceId;
    private String _userId;

    public SyncDeviceIdTask(Context context, String deviceId, String userId)
    {
        super(context, String.class, null);
        _deviceId = deviceId;
        _userId = userId;
    }

    @Override
    public String getUrl()
    {
        return super.getUrl() + _context.getString(R.string.sync_device_id_url);
    }

    @Override
    protected List<Param> getParams()
    {
        List<Param> params = new ArrayList<>();
        // Fields go out in insertion order: device_id first, then the user id under the name
        // client_id.
        params.add(new Param("device_id", _deviceId));
        params.add(new Param("client_id", _userId));
        return params;
    }
}
