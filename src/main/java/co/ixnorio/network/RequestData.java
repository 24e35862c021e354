/*
 * Plain holder of a URL suffix, form fields and a method string, passed to NetworkTask.
 */
package co.ixnorio.network;

import java.util.List;

public class RequestData
{
    public String url;
    public List<Param> params;
    public String method;

    public RequestData(String url, List<Param> params, String method)
    {
        this.url = url;
        this.params = params;
        this.method = method;
    }
}
