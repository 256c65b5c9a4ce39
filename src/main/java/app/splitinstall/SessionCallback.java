/*
 * Callback for a session request's outcome: success, failure with an error code, or cancellation.
 */
package app.splitinstall;

public interface SessionCallback {

  void onSuccess();

  void onFailure(int errorCode);

  void onCancelled();
}
