/*
 * connect gathers a request in two passes over the method's annotations. First the method
 * annotations set method and url through route; then the argument annotations, taken in argument
 * order, fill body and contentType, build the query text, fill {} placeholders or pick a multipart
 * map. After that the stored session token goes into headers. This object is then passed to
 * RequestForm or RequestFile, which make the Volley request, and it receives the answer as that
 * request's listener. cancel sets a flag that both listener methods check, so an answer that
 * arrives late is dropped.
 */
package branovio.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.JsonObject;

import branovio.Api;
import branovio.Application;
import branovio.instance.UserInstance;
import branovio.lib.oracle.interfaces.ApiAttributes;
import branovio.lib.oracle.interfaces.RequestInterface;
import branovio.lib.oracle.interfaces.ResultInterface;

import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One call of an Api method: connect() reads the method's annotations and its annotated
 * arguments into a request, queues it on Instance and reports back to the callback: onBefore
 * first, then onResult with the body, onError with the server's message, or onConnection when no
 * answer came. The session token the server hands back is kept and sent with every later call.
 */
public class Rest implements Response.Listener<String>, Response.ErrorListener
{
    /**
     * The one setting: when this system property is set, its value takes the place of Api.API at
     * the start of every URL.
     */
    public static final String BASE = "branovio.api";
    /**
     * The response header whose value, matched case-insensitively, replaces the stored session
     * token.
     */
    static final String TOKEN_HEADER = "Token";
    static final String AUTHORIZATION = "Authorization";

    /**
     * POST unless a method annotation routes the call elsewhere.
     */
    int method = Request.Method.POST;
    /**
     * Set by route, then rewritten by the REPLACE and query steps, so a method annotation has to
     * be present for those to work.
     */
    String url;
    Map<String, String> headers = new HashMap<>();
    /**
     * body and contentType stay null without a JSON or FORM argument; when there are several, the
     * last one sets them.
     */
    String body;
    String contentType;
    ResultInterface callBack;

    private Context context;
    private RequestInterface request;
    /**
     * Set by cancel and checked first by both onResponse and onErrorResponse.
     */
    private boolean canceled;

    public Rest(Context context)
    {
        this.context = context;
    }

    /**
     * params maps each bound argument to its annotations; the method annotations are read first so
     * that url exists before the arguments rewrite it.
     */
    public void connect(ResultInterface callBack, Annotation[] annotations,
                        HashMap<Binder.BinderObject, Annotation[]> params)
    {
        this.callBack = callBack;
        for (Annotation annotation : annotations)
        {
            // When there is more than one route annotation, the last one sets method and url.
            if (annotation instanceof ApiAttributes.GET)
                route(Request.Method.GET, ((ApiAttributes.GET) annotation).value());
            else if (annotation instanceof ApiAttributes.POST)
                route(Request.Method.POST, ((ApiAttributes.POST) annotation).value());
            else if (annotation instanceof ApiAttributes.PUT)
                route(Request.Method.PUT, ((ApiAttributes.PUT) annotation).value());
            else if (annotation instanceof ApiAttributes.DELETE)
                route(Request.Method.DELETE, ((ApiAttributes.DELETE) annotation).value());
            else if (annotation instanceof ApiAttributes.JSONHEADER)
                headers.put("Accept", "application/json");
        }

        // The Binder's map has identity keys, so the arguments are put back in their order for
        // the {} replacements.
        List<Binder.BinderObject> arguments = new ArrayList<>(params.keySet());
        Collections.sort(arguments, new Comparator<Binder.BinderObject>()
        {
            @Override
            public int compare(Binder.BinderObject a, Binder.BinderObject b)
            {
                // Ascending by position: positions 2, 0, 1 come out as 0, 1, 2.
                return a.getPosition() - b.getPosition();
            }
        });

        HashMap<String, Object> multipart = null;
        StringBuilder query = new StringBuilder();
        for (Binder.BinderObject argument : arguments)
        {
            Object value = argument.getObject();
            // Each REPLACE value takes the leftmost {} still in the url, so /user/{}/post/{} with
            // 7 and 9 gives /user/7/post/9; quoteReplacement keeps a $ or \ in a value literal.
            for (Annotation annotation : params.get(argument))
            {
                if (annotation instanceof ApiAttributes.JSON)
                {
                    body = Application.GSON.toJson(value);
                    contentType = "application/json; charset=utf-8";
                }
                else if (annotation instanceof ApiAttributes.FORM)
                {
                    // A new builder keeps the form body apart from the query text that collects in
                    // query.
                    body = encode((Map<?, ?>) value, new StringBuilder()).toString();
                    contentType = "application/x-www-form-urlencoded; charset=utf-8";
                }
                else if (annotation instanceof ApiAttributes.QUERY)
                    encode(Collections.singletonMap(((ApiAttributes.QUERY) annotation).value(), value), query);
                else if (annotation instanceof ApiAttributes.QUERYMAP)
                    encode((Map<?, ?>) value, query);
                else if (annotation instanceof ApiAttributes.REPLACE)
                    url = url.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(value)));
                else if (annotation instanceof ApiAttributes.MULTIPART)
                    multipart = (HashMap<String, Object>) value;
            }
        }
        // Joins with & when the route already carries a query, e.g. /list?a=1 plus page=2 gives
        // /list?a=1&page=2.
        if (query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;

        String token = UserInstance.getToken(context);
        if (token != null)
            headers.put(AUTHORIZATION, token);

        // onBefore runs before the request is queued, so it comes before any answer callback.
        if (callBack != null)
            callBack.onBefore();

        // A MULTIPART argument picks the file request; without one, the form request carries body
        // and contentType.
        request = multipart != null ? new RequestFile(this, multipart) : new RequestForm(this);
        Instance.getInstance(context).add(request.getRequest());
    }

    private void route(int method, String url)
    {
        this.method = method;
        String base = System.getProperty(BASE);
        // With the property set to B, Api.API + "/login" becomes B + "/login"; a url that doesn't
        // start with Api.API is kept as it is.
        this.url = base != null && url.startsWith(Api.API) ? base + url.substring(Api.API.length()) : url;
    }

    private static StringBuilder encode(Map<?, ?> map, StringBuilder out)
    {
        try
        {
            for (Map.Entry<?, ?> entry : map.entrySet())
            {
                // Adds & only when out already holds text, so several QUERY and QUERYMAP arguments
                // share one builder: a=1 and then b=2 gives a=1&b=2.
                if (out.length() > 0)
                    out.append('&');
                out.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // Every Java platform has to support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return out;
    }

    public void cancel()
    {
        canceled = true;
        // Before connect has queued anything, cancel only sets the flag.
        if (request != null)
            request.getRequest().cancel();
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    @Override
    public void onResponse(String response)
    {
        if (canceled)
            return;

        // The token is stored before onResult, so a call started from inside onResult already
        // sends the new one.
        Map<String, String> received = request.getResponseHeaders();
        if (received != null)
            for (Map.Entry<String, String> header : received.entrySet())
                if (TOKEN_HEADER.equalsIgnoreCase(header.getKey()))
                    UserInstance.setToken(header.getValue(), context);

        if (callBack != null)
            callBack.onResult(response);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        if (canceled || callBack == null)
            return;

        // No networkResponse means no HTTP answer arrived, as with a timeout or no connection.
        if (error == null || error.networkResponse == null)
        {
            callBack.onConnection();
            return;
        }

        String message = null;
        try
        {
            // The error body is read as UTF-8 JSON; if it has no "message", the message is null,
            // or it fails to parse, onError still runs, with null.
            JsonObject answer = Application.GSON.fromJson(
                    new String(error.networkResponse.data, "UTF-8"), JsonObject.class);
            if (answer != null && answer.has("message") && !answer.get("message").isJsonNull())
                message = answer.get("message").getAsString();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        callBack.onError(message);
    }
}
