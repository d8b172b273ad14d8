/*
 * Calls Api methods through the proxy BaseActivity.oracle builds, passing a ResultInterface that
 * records each callback as a string in events. answer() waits for a second event and requires the
 * first to be "before", so each call must report onBefore and then one outcome: result, error or
 * connection. onRetry is not recorded. The tests cover a successful body, a server error message,
 * an unreachable host, and a token from verify that is stored and then sent with a later profile
 * request.
 */
package branovio.lib.oracle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Server;
import branovio.Api;
import branovio.AppTest;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Auth;
import branovio.model.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Rest's paths, through BaseActivity.oracle() against the backend stand-in on 127.0.0.1. */
public class RestTest extends AppTest
{
    private final List<String> events = new ArrayList<>();

    private ResultInterface record()
    {
        return new ResultInterface()
        {
            public void onBefore() { events.add("before"); }
            public void onRetry() { }
            public void onError(String error) { events.add("error:" + error); }
            public void onResult(String response) { events.add("result:" + response); }
            public void onConnection() { events.add("connection"); }
        };
    }

    /**
     * Returns only the second event, so a test that makes another call must clear events first;
     * otherwise the earlier call's outcome would be returned again.
     */
    private String answer()
    {
        driver.until("an answer", 10000, () -> events.size() > 1);
        assertEquals("before", events.get(0));
        return events.get(1);
    }

    private Api api()
    {
        return BaseActivity.oracle(context, Api.class);
    }

    @Test
    public void successHandsTheBodyToOnResult()
    {
        Filter filter = new Filter();
        filter.setSearch_by(context.getPackageName());
        api().getInfo(record(), filter);
        assertTrue(answer().startsWith("result:{\"data\":"));
    }

    @Test
    public void serverErrorHandsItsMessageToOnError()
    {
        Auth auth = new Auth();
        auth.setPhone("09120000001");
        // This phone is never registered in the test, so verify fails, and a real message, not
        // "null", must reach onError.
        auth.setCaptcha("00000");
        api().verify(record(), auth);
        String answer = answer();
        assertTrue(answer, answer.startsWith("error:") && !answer.equals("error:null"));
    }

    @Test
    public void noServerGivesOnConnection()
    {
        // Nothing listens on port 1 of the loopback address, so the request cannot connect and
        // Rest reports onConnection instead of onError.
        System.setProperty(Rest.BASE, "http://127.0.0.1:1/");
        api().getInfo(record(), new Filter());
        assertEquals("connection", answer());
    }

    @Test
    public void theTokenFromVerifyIsKeptAndSent()
    {
        Auth auth = new Auth();
        auth.setPhone("09120000002");
        auth.setUsername("Sara");
        api().register(record(), auth);
        answer();
        events.clear();
        // Reads the code the server issued for the register call just made, so this verify
        // succeeds and yields the token.
        auth.setCaptcha(server.codeFor("09120000002"));
        api().verify(record(), auth);
        assertTrue(answer().startsWith("result:"));
        assertNotNull(UserInstance.getToken(context));
        events.clear();
        // The profile can only contain the registered name if the request carried the token that
        // verify stored.
        api().getProfile(record());
        assertTrue(answer().contains("Sara"));
    }
}
