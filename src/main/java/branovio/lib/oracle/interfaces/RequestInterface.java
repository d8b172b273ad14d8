/*
 * Exposes a request's integer status through a setter and getter, along with its Volley Request
 * and its response headers as a string map.
 */
package branovio.lib.oracle.interfaces;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface
{
    void setStatus(int s);
    int getStatus();
    Request getRequest();
    Map<String, String> getResponseHeaders();

}
