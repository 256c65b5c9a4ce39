/*
 * Supplies the SplitInstallService used to request split install sessions.
 */
package app.splitinstall;

public interface SessionServiceProvider {

  SplitInstallService getService();
}
