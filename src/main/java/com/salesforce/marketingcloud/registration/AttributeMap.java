/*
 * Map of string attributes whose lookups ignore key case while keeping the spelling most recently
 * written. Values live in a HashMap under their stored spelling. A TreeMap ordered by
 * CASE_INSENSITIVE_ORDER links any casing of a key to that spelling. get, containsKey, put and
 * remove go through the TreeMap first, while size, values and the key and entry views read the
 * HashMap directly.
 */
package com.salesforce.marketingcloud.registration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class AttributeMap implements Map<String, String> {

    private final HashMap<String, String> attributes;
    // Maps keys case-insensitively to the key as stored in attributes
    private final TreeMap<String, String> keyMapping;

    public AttributeMap(Map<String, String> attributes) {
        this();
        if (attributes != null) {
            this.attributes.putAll(attributes);

            for (String key : this.attributes.keySet()) {
                keyMapping.put(key, key);
            }
        }
    }

    public AttributeMap() {
        attributes = new HashMap<>();
        keyMapping = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public void clear() {
        attributes.clear();
        keyMapping.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return keyMapping.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return attributes.containsValue(value);
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return attributes.entrySet();
    }

    @Override
    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return attributes.keySet();
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        for (Entry<? extends String, ? extends String> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String put(String key, String value) {
        if (key == null) {
            // Null keys are ignored and report no previous value.
            return null;
        }
        // Drops the value under the old spelling so that one logical key never has two entries;
        // e.g. after put("Name","a"), put("NAME","b") removes "Name", stores "NAME" and returns
        // "a".
        String oldValue = keyMapping.containsKey(key) ? attributes.remove(keyMapping.get(key)) : null;

        keyMapping.put(key, key);

        attributes.put(key, value);

        return oldValue;
    }

    @Override
    public String remove(Object key) {
        // Yields the stored spelling, or null when the key is absent, in which case the HashMap
        // removal finds nothing and returns null.
        String mapKey = keyMapping.remove(key);

        return attributes.remove(mapKey);
    }

    @Override
    public int size() {
        return attributes.size();
    }

    @Override
    public Collection<String> values() {
        return attributes.values();
    }

    @Override
    public String get(Object key) {
        String mapKey = keyMapping.get(key);

        return mapKey != null ? attributes.get(mapKey) : null;
    }

}
