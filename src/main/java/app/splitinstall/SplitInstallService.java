package app.splitinstall;

import java.util.List;

/**
 * Sessions are requested by module name. Results arrive through the SessionCallback, not as a
 * return value.
 */
public interface SplitInstallService {

  /**
   * Request a new split install session.
   *
   * @param moduleNames module names
   * @param sessionCallback callback notified of the result
   */
  void requestSession(List moduleNames, SessionCallback sessionCallback);
}
