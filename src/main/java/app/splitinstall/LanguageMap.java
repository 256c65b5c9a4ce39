/*
 * Picks, for each group, the values whose inner keys are wanted; ModuleLanguageMapBuilder builds
 * it with unmodifiable maps.
 */
package app.splitinstall;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LanguageMap {

  private final Map map;

  LanguageMap(Map map, LanguageMapMarker languageMapMarker) {
    this.map = map;
  }

  /**
   * For each group, keeps the inner values whose key is in collection. For example, {"m":
   * {"fr":"x","de":"y"}} with ["fr"] gives {"m": {"x"}}. A group with no match maps to an empty
   * set.
   */
  public final Map filterLanguages(Collection collection) {
    Map hashMap = new HashMap();
    for (String key : (Set<String>) map.keySet()) {
      Set<String> values;
      if (!this.map.containsKey(key)) {
        values = Collections.emptySet();
      } else {

        Set hashSet = new HashSet();
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.map.get(key)).entrySet()) {
          if (collection.contains(entry.getKey())) {
            hashSet.add((String) entry.getValue());
          }
        }

        values = Collections.unmodifiableSet(hashSet);
      }
      hashMap.put(key, values);
    }
    return hashMap;
  }
}
