/*
 * Sends a Rest as a multipart Volley request. File parameters become file parts and every other
 * value becomes a string part, and the Rest serves as both success and error listener. Upload
 * progress reaches the callback when it is a ResultClass. The status code and response headers are
 * captured while parsing, so RequestInterface users can read them.
 */
package branovio.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;

import branovio.lib.oracle.interfaces.RequestInterface;
import branovio.lib.oracle.interfaces.ResultClass;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class RequestFile extends SimpleMultiPartRequest implements RequestInterface
{
    private Rest rest;
    private Map<String, String> headers;
    private int status;

    RequestFile(final Rest rest, HashMap<String, Object> params)
    {
        super(rest.method, rest.url, rest, rest);
        // Timeout of 1,000,000 ms (about 16.7 minutes) with zero retries, so a slow large upload
        // is neither cut off early nor sent twice.
        setRetryPolicy(new DefaultRetryPolicy(1000000, 0, 0));
        this.rest = rest;
        for (String key : params.keySet())
        {
            Object ob = params.get(key);
            if (ob instanceof File)
                addFile(key, ((File) ob).getAbsolutePath());
            else
                addStringParam(key, String.valueOf(ob));
        }

        setShouldCache(false);

        if (rest.callBack != null && rest.callBack instanceof ResultClass)
        {
            setOnProgressListener(new Response.ProgressListener()
            {
                @Override
                public void onProgress(long transferredBytes, long totalSize)
                {
                    ((ResultClass) rest.callBack).onProgress(transferredBytes, totalSize);
                }
            });
        }
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // Request headers come straight from rest.headers, so whatever Rest holds at send time is
        // used.
        return rest.headers;
    }

    @Override
    public int getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // Set only on a successful parse; on errors, status stays 0 and headers null unless
        // setStatus is called.
        status = response.statusCode;
        headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getResponseHeaders()
    {
        return headers;
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize)
    {
        super.onProgress(transferredBytes, totalSize);
    }

    @Override
    public Request getRequest()
    {
        return this;
    }
}
