/*
 * Callback contract for one request: before, retry, error, result and connection events, with
 * errors and results passed as strings.
 */
package branovio.lib.oracle.interfaces;

public interface ResultInterface
{
    void onBefore();
    void onRetry();
    void onError(String error);
    void onResult(String response);
    void onConnection();

}
