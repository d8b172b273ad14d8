/*
 * Keeps one process-wide access token and hands it out through a listener. getAccessToken answers
 * at once when the cached token exists, is not expired and is not empty; otherwise
 * fetchAccessTokenFromServer sends the client credentials through the app's network layer and
 * answers later. A parsed reply is stored, and the manager schedules itself on its Handler to run
 * after expires_in seconds. run then marks the token expired, so the next call fetches again.
 */
package branovio.lib.util.map;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import branovio.Application;
import branovio.lib.BaseActivity;
import branovio.lib.model.cedar.AccessToken;
import branovio.lib.oracle.interfaces.ApiAttributes;
import branovio.lib.oracle.interfaces.ResultInterface;

import java.util.HashMap;

class AuthenticationManager implements Runnable {

    public static final Gson GSON = Application.GSON;
    /**
     * Created eagerly when the class loads, which also builds the Handler. The no-argument Handler
     * constructor needs a Looper on that thread, so the class must first be touched on a thread
     * that has one.
     */
    private static final AuthenticationManager instance = new AuthenticationManager();

    private static AuthenticationManager getInstance() {
        return instance;
    }

    interface AccessTokenListener {
        void onSuccess(String accessToken);

        void onFailure(String reason);
    }

    //The cached access token
    private AccessToken accessToken;

    //Marks the current token as expired once its lifetime has passed
    private Handler handler = new Handler();

    //Private constructor to stop creating new instances
    private AuthenticationManager() {
    }

    /**
     * Hands the cached token to the listener if it is still valid, otherwise requests a new one.
     */
    static void getAccessToken(AccessTokenListener accessTokenListener, Context context) {
        if (getInstance().accessToken != null
                && !getInstance().accessToken.isExpired()
                && !TextUtils.isEmpty(getInstance().accessToken.getAccess_token())) {
            accessTokenListener.onSuccess(getInstance().accessToken.getAccess_token());
        } else {
            getInstance().fetchAccessTokenFromServer(accessTokenListener, context);
        }
    }

    private void fetchAccessTokenFromServer(final AccessTokenListener completionHandler, Context context) {
        // Cancels any pending expiry timer first, so a timer left over from an older token cannot
        // mark the new token expired early.
        handler.removeCallbacks(this);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("client_id", "CLIENT_ID");
        parameters.put("client_secret", "CLIENT_SECRET");

        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onResult(String result) {
                // Gson returns null for a null or empty body, and that case is reported as a
                // failure with a null reason.
                AccessToken accessTokenModel = GSON.fromJson(result, AccessToken.class);
                if (accessTokenModel != null) {
                    // The token is stored before the listener is called, so a listener that calls
                    // getAccessToken again gets the cached value.
                    getInstance().accessToken = accessTokenModel;
                    // postDelayed takes milliseconds, and the delay is converted from the
                    // seconds given in expires_in.
                    handler.postDelayed(AuthenticationManager.this, accessTokenModel.getExpires_in() * 1000L);
                    completionHandler.onSuccess(accessTokenModel.getAccess_token());
                } else {
                    completionHandler.onFailure(null);
                }
            }

            @Override
            public void onError(String result) {
                completionHandler.onFailure(result);
            }

            @Override
            public void onRetry() {
                // A retry repeats the whole request with the same listener and context; each
                // attempt again cancels any pending expiry timer.
                fetchAccessTokenFromServer(completionHandler, context);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {
                // A connection problem is reported as a failure with a null reason, the same as a
                // body that cannot be parsed.
                completionHandler.onFailure(null);
            }
        };

        BaseActivity.oracle(context, ApiAttributes.class).getAccessToken(resultInterface, parameters);
    }

    @Override
    public void run() {
        // Keeps the token object and only flags it as expired; getAccessToken checks that flag
        // before reusing it.
        if (accessToken != null)
            accessToken.setExpired(true);
    }
}
