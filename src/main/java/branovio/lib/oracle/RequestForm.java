/*
 * Sends a Rest as a Volley string request whose method, URL, headers, body and content type are
 * all read from the Rest, which also gets both success and error callbacks. The status code and
 * response headers are captured on a successful parse. On errors, the status is taken from the
 * error's network response if none is set yet.
 */
package branovio.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;

import branovio.lib.oracle.interfaces.RequestInterface;

import java.util.Map;

class RequestForm extends StringRequest implements RequestInterface
{
    private Rest rest;
    private int status;
    private Map<String, String> headers;

    RequestForm(Rest rest)
    {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        // 10-second timeout with no retries, so a timed-out call is reported once and never
        // resent.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return rest.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        status = response.statusCode;
        headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error)
    {
        // Fills the status only while it is still unset and the error carries a non-zero code, so
        // the first value wins; for example, a 401 reply leaves status 401 before Rest's error
        // listener runs.
        if (status <= 0 && error != null && error.networkResponse != null && error.networkResponse.statusCode != 0)
            status = error.networkResponse.statusCode;

        super.deliverError(error);
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {
        // Runs on the network side before deliverError, which acts as a second chance to record
        // the same code.
        if (status <= 0 && volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode != 0)
            status = volleyError.networkResponse.statusCode;

        return super.parseNetworkError(volleyError);
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        // getBytes() uses the platform default charset (UTF-8 on Android); a null body sends no
        // body.
        if (rest.body != null)
            return rest.body.getBytes();

        return null;
    }

    @Override
    public String getBodyContentType()
    {
        return rest.contentType;
    }

    @Override
    public int getStatus()
    {
        return status;
    }

    @Override
    public Map<String, String> getResponseHeaders()
    {
        return headers;
    }

    @Override
    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public Request getRequest()
    {
        return this;
    }
}
