package org.wellelia.helpers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Key and value pairs in the order they were put; a key may appear more than once.
 */
public class AttributeTable implements Iterable<Map.Entry<String, String>> {

    private final List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>();

    public void put(String key, String value) {
        // Never replaces an earlier entry: putting the same key twice adds a second pair.
        entries.add(new AbstractMap.SimpleImmutableEntry<String, String>(key, value));
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return entries.iterator();
    }
}
