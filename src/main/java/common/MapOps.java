/*
 * Empty and copied maps for the stores' parsed JSON.
 */
package common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapOps {
    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }

    public static <K, V> Map<K, V> toMutableMap(Map<? extends K, ? extends V> map) {
        return new LinkedHashMap<>(map);
    }
}
