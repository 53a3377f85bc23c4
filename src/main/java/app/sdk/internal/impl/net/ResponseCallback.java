/*
 * Receives the outcome of one request to the fission servers: a failure code or the result text.
 */
package app.sdk.internal.impl.net;

public interface ResponseCallback {
    /**
     * @param code the HTTP status of a non-2xx answer, or -1 when the server could not be reached
     */
    void onFail(int code);

    void onSuccess(String result);
}
