/*
 * Holds one process-wide Volley RequestQueue, created lazily. getInstance is synchronized, so only
 * the first caller's context is kept, and the queue is built from that context's application
 * context. add() enqueues through the same queue.
 */
package branovio.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class Instance
{
    private static Instance instance;
    private RequestQueue queue;
    private Context context;

    public static synchronized Instance getInstance(Context context)
    {
        if (instance == null)
            instance = new Instance(context);

        return instance;
    }

    private Instance(Context context)
    {
        this.context = context;
        queue = getRequestQueue();
    }

    private RequestQueue getRequestQueue()
    {
        try
        {
            if (queue == null)
                queue = Volley.newRequestQueue(context.getApplicationContext(), addCertificate());

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return queue;
    }

    public void add(final Request req)
    {
        try
        {
            // getRequestQueue() retries creation if an earlier attempt failed; if the queue is
            // still null, the resulting exception is logged and the request is dropped.
            getRequestQueue().add(req);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private HurlStack addCertificate()
    {
        return null;
    }
}
