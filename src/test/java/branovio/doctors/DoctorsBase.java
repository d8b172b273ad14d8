package branovio.doctors;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import branovio.AppTest;
import branovio.instance.UserInstance;

import static org.junit.Assert.assertTrue;

/**
 * What the doctors tests share: the stand-in and the host, the seeded users (u1 with a wallet and
 * no doctor yet, u2 in a consultation with doctor d1), and the doctor's side of a consultation,
 * which answers through the stand-in's own endpoints as the doctor's app would.
 */
public abstract class DoctorsBase extends AppTest
{
    static final String SARA = "09121234567";
    static final String REZA = "09351234567";
    static final String AHMADI = "دکتر علی احمدی";


    /** Signs the seeded user in and opens the app on its main screen (the doctors tab). */
    void open(String phone)
    {
        signedIn(phone, "x");
        driver.untilText("مشاهده همه پزشکان");
    }

    /** Sara, signed in, buys the doctor's basic package (pk11) from her wallet. */
    void buyBasicPackage()
    {
        driver.signIn(SARA, "x");
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_type", 1);
        payment.addProperty("subPackage_id", "pk11");
        asUser("payment/create", payment);
    }

    void assertShown(String... texts)
    {
        for (String text : texts)
            assertTrue("'" + text + "' on " + driver.screen() + ": " + driver.texts(),
                    driver.texts().stream().anyMatch(shown -> shown.contains(text)));
    }

    void assertNotShown(String... texts)
    {
        for (String text : texts)
            assertTrue("'" + text + "' on " + driver.screen() + ": " + driver.texts(),
                    driver.texts().stream().noneMatch(shown -> shown.contains(text)));
    }

    /** The first view of that class shown on the top screen (or only laid out, when any is true). */
    <T extends View> T first(Class<T> type, boolean any)
    {
        Activity top = driver.top();
        return first(top.getWindow().getDecorView(), type, any);
    }

    <T extends View> T first(Class<T> type)
    {
        return first(type, false);
    }

    private static <T extends View> T first(View view, Class<T> type, boolean any)
    {
        if (!any && (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())))
            return null;
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), type, any);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** What the stand-in answers the signed-in user (the app's stored session) for this call. */
    JsonElement asUser(String path, JsonObject body)
    {
        return post(UserInstance.getToken(RuntimeEnvironment.getApplication()), path, body, null).get("data");
    }

    // ---- the doctor's side, through the stand-in's endpoints

    /** Signs doctor d1 in (doctor/login) and returns the session token. */
    String doctorToken()
    {
        JsonObject auth = new JsonObject();
        auth.addProperty("username", "ahmadi");
        auth.addProperty("password", branovio.activity.SignActivity.MD5("doctor1234"));
        String[] token = new String[1];
        post(null, "doctor/login", auth, token);
        return token[0];
    }

    /** The doctor posts in consultation h1, as its chat does (post_owner 0). */
    void doctorSays(String token, JsonObject post)
    {
        post.addProperty("record_id", "h1");
        post.addProperty("user_id", "u2");
        post.addProperty("doctor_id", "d1");
        post.addProperty("post_owner", 0);
        post(token, "consult/create", post, null);
    }

    static JsonObject text(String message)
    {
        JsonObject post = new JsonObject();
        post.addProperty("post_type", 0);
        post.addProperty("post_message", message);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", "TEXT");
        post.add("post_attachment", attachment);
        return post;
    }

    JsonObject post(String token, String path, JsonObject body, String[] tokenOut)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null)
                connection.setRequestProperty("Authorization", token);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (code >= 400)
                throw new AssertionError(path + ": " + code + " " + answer);
            if (tokenOut != null)
                tokenOut[0] = connection.getHeaderField("Token");
            return answer;
        }
        catch (java.io.IOException e)
        {
            throw new AssertionError(e);
        }
    }
}
