package app.splitinstall;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The request to be passed to {@link SplitInstallManager#startInstall(SplitInstallRequest)} to
 * request installation of a module on demand.
 *
 * <p>Use {@link #newBuilder()} to create a request builder instance.
 */
public class SplitInstallRequest {

  /**
   * A builder for creating {@link SplitInstallRequest} instances.
   */
  public static class Builder {

    /**
     * Raw lists. addModule accepts duplicates and nulls and keeps insertion order.
     */
    private final List modules = new ArrayList();
    private final List langs = new ArrayList();

    private Builder() {}

    /**
     * Add modules to be installed with the request.
     *
     * @param moduleName name of module to install
     */
    public Builder addModule(String moduleName) {
      modules.add(moduleName);
      return this;
    }

    @NonNull
    public SplitInstallRequest build() {
      return new SplitInstallRequest(this);
    }
  }

  private final List moduleNames;
  private final List languages;

  SplitInstallRequest(Builder builder) {
    // Copies are taken here, so builder calls after build do not change a built request.
    this.moduleNames = new ArrayList(builder.modules);
    this.languages = new ArrayList(builder.langs);
  }

  /**
   * The modules to be installed.
   */
  public List<String> getModuleNames() {
    // Returns the held list itself, not a copy, so changes by callers are visible in this request.
    return moduleNames;
  }

  /**
   * The requested languages.
   */
  public List<Locale> getLanguages() {
    return languages;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public String toString() {
    return String.format("SplitInstallRequest{modulesNames=%s,languages=%s}", moduleNames,
        languages);
  }
}
