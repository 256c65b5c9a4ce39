/*
 * Holds one split install session snapshot: ID, status, error code, byte counts, module names,
 * languages, resolution intent and split file intents. equals and hashCode cover all nine fields,
 * so snapshots with the same values compare equal and hash alike. toString prints every field,
 * with null lists or intents shown as "null".
 */
package app.splitinstall;

import android.app.PendingIntent;

import java.util.List;

final class SplitInstallSessionStateImpl extends SplitInstallSessionState {
  private final int sessionId;
  private final int status;
  private final int errorCode;
  private final long bytesDownloaded;
  private final long totalBytesToDownload;
  private final List moduleNames;
  private final List languages;
  private final PendingIntent resolutionIntent;
  private final List splitFileIntents;

  /**
   * Lists and the intent are stored as passed, so later changes the caller makes to those lists
   * show through here.
   */
  SplitInstallSessionStateImpl(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List moduleNames, List languages, PendingIntent resolutionIntent, List splitFileIntents) {
    this.sessionId = sessionId;
    this.status = status;
    this.errorCode = errorCode;
    this.bytesDownloaded = bytesDownloaded;
    this.totalBytesToDownload = totalBytesToDownload;
    this.moduleNames = moduleNames;
    this.languages = languages;
    this.resolutionIntent = resolutionIntent;
    this.splitFileIntents = splitFileIntents;
  }

  @Override
  public final long getBytesDownloaded() {
    return bytesDownloaded;
  }

  @Override
  public final int getErrorCode() {
    return errorCode;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Accepts any SplitInstallSessionState and compares through its getters, so a different
    // implementation with equal values counts as equal.
    if (obj instanceof SplitInstallSessionState) {
      SplitInstallSessionState splitInstallSessionState = (SplitInstallSessionState) obj;
      // A nullable field matches when both sides are null, or when equals on this side's value
      // holds.
      if (sessionId == splitInstallSessionState.getSessionId() && status == splitInstallSessionState.getStatus() && errorCode == splitInstallSessionState.getErrorCode() && bytesDownloaded == splitInstallSessionState.getBytesDownloaded() && totalBytesToDownload == splitInstallSessionState.getTotalBytesToDownload() && (moduleNames == null ? splitInstallSessionState.getModuleNames() == null : moduleNames.equals(splitInstallSessionState.getModuleNames())) && (languages == null ? splitInstallSessionState.getLanguages() == null : languages.equals(splitInstallSessionState.getLanguages())) && (resolutionIntent == null ? splitInstallSessionState.getResolutionIntent() == null : resolutionIntent.equals(splitInstallSessionState.getResolutionIntent())) && (splitFileIntents == null ? splitInstallSessionState.getSplitFileIntents() == null : splitFileIntents.equals(splitInstallSessionState.getSplitFileIntents()))) {
        return true;
      }
    }
    return false;
  }

  @Override
  @Deprecated
  public final PendingIntent getResolutionIntent() {
    return resolutionIntent;
  }

  @Override
  public final int getSessionId() {
    return sessionId;
  }

  @Override
  public final int hashCode() {
    // Folds each long into an int the same way Long.hashCode does. For example, 5,000,000,000 is
    // 0x12A05F200; XOR with its upper half, 1, gives 0x12A05F201, which truncates to 0x2A05F201.
    int bytesHash = (int) (bytesDownloaded >>> 32 ^ bytesDownloaded);
    int totalHash = (int) (totalBytesToDownload >>> 32 ^ totalBytesToDownload);
    int hashCode = moduleNames == null ? 0 : moduleNames.hashCode();
    int hashCode2 = languages == null ? 0 : languages.hashCode();
    int hashCode3 = resolutionIntent == null ? 0 : resolutionIntent.hashCode();
    int hashCode4 = splitFileIntents == null ? 0 : splitFileIntents.hashCode();
    // Starting from sessionId ^ 1000003, each step multiplies by 1000003 and XORs in the next
    // field, so field order changes the result and a null field contributes 0.
    return ((((((((sessionId ^ 1000003) * 1000003 ^ status) * 1000003 ^ errorCode) * 1000003
        ^ bytesHash) * 1000003 ^ totalHash) * 1000003 ^ hashCode) * 1000003 ^ hashCode2) * 1000003
        ^ hashCode3) * 1000003 ^ hashCode4;
  }

  @Override
  public final int getStatus() {
    return status;
  }

  @Override
  public final long getTotalBytesToDownload() {
    return totalBytesToDownload;
  }

  @Override
  final List getLanguages() {
    return languages;
  }

  @Override
  final List getModuleNames() {
    return moduleNames;
  }

  @Override
  final List getSplitFileIntents() {
    return splitFileIntents;
  }

  @Override
  public final String toString() {
    String modulesText = String.valueOf(moduleNames);
    String languagesText = String.valueOf(languages);
    String intentText = String.valueOf(resolutionIntent);
    String splitFilesText = String.valueOf(splitFileIntents);
    // This is only the initial capacity: the builder grows if the estimate is short, so the
    // constant affects allocation, not output.
    StringBuilder stringBuilder = new StringBuilder(((((modulesText.length() + 251) + languagesText.length()) + intentText.length()) + splitFilesText.length()));
    // Modules and languages are labelled with a "Nullable" suffix; null values print as "null"
    // through String.valueOf above.
    stringBuilder.append("SplitInstallSessionState{sessionId=").append(sessionId).append(", status=").append(status).append(", errorCode=").append(errorCode).append(", bytesDownloaded=").append(bytesDownloaded).append(", totalBytesToDownload=").append(totalBytesToDownload).append(", moduleNamesNullable=").append(modulesText).append(", languagesNullable=").append(languagesText).append(", resolutionIntent=").append(intentText).append(", splitFileIntents=").append(splitFilesText).append("}");
    return stringBuilder.toString();
  }
}
