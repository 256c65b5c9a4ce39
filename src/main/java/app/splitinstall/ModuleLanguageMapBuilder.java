/*
 * Collects key-value pairs into groups named by groupKey, then freezes them into a LanguageMap.
 */
package app.splitinstall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ModuleLanguageMapBuilder {

  private final Map map = new HashMap();

  /**
   * A repeated key within the same group replaces the earlier value.
   */
  public final ModuleLanguageMapBuilder put(String key, String groupKey, String value) {
    if (!map.containsKey(groupKey)) {
      map.put(groupKey, new HashMap());
    }
    ((Map) map.get(groupKey)).put(key, value);
    return this;
  }

  public final LanguageMap build() {
    Map hashMap = new HashMap();
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      // Copies each inner map, so puts made after build do not reach the built LanguageMap.
      hashMap.put((String) entry.getKey(), Collections.unmodifiableMap(new HashMap(((Map) entry.getValue()))));
    }
    return new LanguageMap(Collections.unmodifiableMap(hashMap), null);
  }
}
