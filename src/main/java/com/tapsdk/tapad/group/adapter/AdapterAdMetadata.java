/*
 * Turns a provider's loose metadata map into a read-only snapshot that the mediation layer can
 * keep.
 */
package com.tapsdk.tapad.group.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdapterAdMetadata {
    private AdapterAdMetadata() {
    }

    /**
     * An unmodifiable copy of the provider's values, without the null ones.
     */
    public static Map<String, Object> fromProvider(Map<String, Object> source) {
        // A fresh map means later changes to the provider's map do not show through, and a null
        // source gives an empty map rather than null.
        Map<String, Object> copy = new HashMap<>();
        if (source != null) {
            for (Map.Entry<String, Object> entry : source.entrySet()) {
                // Entries with a null key or null value are dropped, so any key present in the
                // result has a value.
                if (entry.getKey() != null && entry.getValue() != null) {
                    copy.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return Collections.unmodifiableMap(copy);
    }
}
