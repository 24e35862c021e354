/*
 * Runs one HTTP call on AsyncTask's background thread, unwraps the server's JSON envelope and
 * hands an APIData to a listener on the main thread. Subclasses supply the URL through getUrl,
 * form fields through getParams and headers through addHeaders. The envelope's api_status_code
 * picks the branch: 200 maps the data node to T, 201 first stores new_token through DbHelper and
 * then maps data, and any other code becomes an error message. Network, HTTP and parsing failures
 * all end as an error message, not a thrown exception.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import co.ixnorio.R;
import co.ixnorio.db.DbHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class BaseNetworkTask<T> extends AsyncTask<Void, Void, APIData<T>>
{
    private static final String TAG = "BaseNetworkTask";

    protected static final String HTTP_STATUS_CODE = "http_status_code";
    private static final String API_STATUS_CODE = "api_status_code";
    private static final String DATA = "data";
    private static final String NEW_TOKEN = "new_token";

    /**
     * Unknown JSON properties are ignored, so extra server fields do not break mapping into T.
     */
    private ObjectMapper _mapper = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private Class<T> _resultType;

    private static final int STATUS_CODE_OK = 200;
    private static final int STATUS_CODE_NEW_TOKEN = 201;

    private final NetworkOperationListener<T> _listener;
    protected Context _context;
    /**
     * Read once per task from R.string.api_url. SMSActivationTask splices it into its own URL.
     */
    String _apiUrl;
    
    BaseNetworkTask(Context context, Class<T> resultType, NetworkOperationListener<T> listener)
    {
        this._context = context;
        this._resultType = resultType;
        this._listener = listener;
        _apiUrl = context.getResources().getString(R.string.api_url);
    }

    public static String buildBaseUrl(Context context)
    {
        Resources res = context.getResources();
        String basePath= res.getString(R.string.base_path);
        String domain = res.getString(R.string.domain);
        // The three parts are joined with no separator, so the resource strings must carry any
        // slashes themselves.
        return res.getString(R.string.web_protocol)+ domain + basePath;
    }

    public static String buildUrl(Context context, int serviceRid)
    {
        // Appends the resource named by serviceRid, then "/show", to the base URL.
        return buildBaseUrl(context) + context.getResources().getString(serviceRid) + "/show";
    }

    public String getUrl()
    {
        return buildBaseUrl(_context);
    }

    protected void addHeaders(Request.Builder builder) throws UnsupportedEncodingException
    {
        // Sets HTTP Basic credentials on every request unless a subclass replaces the
        // Authorization header.
        builder.header("Authorization", Credentials.basic(/*USER_NAME*/"API_USER", /*PASSWORD*/"API_PASSWORD"));
    }

    @Override
    protected APIData<T> doInBackground(Void... params)
    {
        APIData<T> data = new APIData<>();

        Response response;
        JsonNode node;
        int apiStatusCode;

        try
        {
            response = request(getUrl(), getParams());

            if(!response.isSuccessful())
            {
                // A non-2xx HTTP status is turned into an IOException so it lands in the same
                // error path as network failures. The body is closed first; readTree below closes
                // it on success.
                response.close();
                throw new IOException(response.message());
            }
            // Jackson parse and mapping errors are IOExceptions, so a malformed body ends in the
            // IOException handler below.
            node = _mapper.readTree(response.body().byteStream());

            apiStatusCode = node.get(API_STATUS_CODE).asInt();

            if(apiStatusCode == STATUS_CODE_OK)
            {
                // findValue searches the whole tree and returns the first "data" field it finds,
                // not only a top-level one.
                JsonNode dataNode = node.findValue(DATA);
                T obj = _mapper.readValue(dataNode, _resultType);
                data.setResult(obj);
            }
            else if(apiStatusCode == STATUS_CODE_NEW_TOKEN)
            {
                // Refresh the JWT
                setNewToken(node);

                JsonNode dataNode = node.findValue(DATA);
                T obj = _mapper.readValue(dataNode, _resultType);
                data.setResult(obj);
            }
            // Any other status code is an error
            else
            {
                // For any other code, the data node's text becomes the error message. For example,
                // code 400 with data "bad" gives the message "bad".
                throw new ProtocolException(node.get(DATA).asText());
            }
        }
        catch (IOException e)
        {
            // Both handlers keep only the message, which the listener reads through
            // APIData.getErrorMessage.
            Log.d(TAG, e.toString());
            data.setErrorMessage(e.getMessage());
        }
        catch (ProtocolException e)
        {
            Log.d(TAG, e.toString());
            data.setErrorMessage(e.getMessage());
        }

        return data;
    }

    private void setNewToken(JsonNode node)
    {
        // asText gives the node's string value. DbHelper then saves it as the session and rewrites
        // user slot 0.
        String newToken = node.get(NEW_TOKEN).asText();
        if(newToken != null)
        {
            DbHelper.saveData(_context, newToken);
        }
    }

    private Response request(String url, List<Param> params) throws IOException
    {
        // A new client is made for each request. execute() below blocks, which the worker thread
        // of doInBackground allows.
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                // Fields with null values are dropped, so unset LoginTask or SignUpTask fields are
                // not sent.
                if (param.value != null) {
                    formBodyBuilder.add(param.name, param.value);
                }
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        addHeaders(requestBuilder);

        FormBody formBody = formBodyBuilder.build();
        // With no non-null fields, the builder keeps its default GET; otherwise the form is sent
        // as a POST. For example, a null params list or a list of only null values gives a GET.
        if (formBody.size() > 0) {
            requestBuilder.post(formBody);
        }

        Request request = requestBuilder.build();

        return client.newCall(request).execute();
    }

    @Override
    protected void onPostExecute(APIData<T> data)
    {
        // Runs on the main thread after doInBackground. A null listener simply drops the result.
        if(_listener != null)
        {
            _listener.onFinished(data);
        }
    }

    @Override
    protected void onCancelled()
    {
        if(_listener != null)
        {
            _listener.onCancelled();
        }
    }

    protected List<Param> getParams()
    {
        // The default is no fields, which makes request() send a GET.
        return null;
    }
}
