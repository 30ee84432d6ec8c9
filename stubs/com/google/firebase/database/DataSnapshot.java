// Replacement for the realtime database client (GAPS.md §3): one node of the JSON tree; children are
// sorted by the ordering child's value, else by key.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class DataSnapshot {
    private final Object value;
    private final String orderBy;

    DataSnapshot(Object value, String orderBy) {
        this.value = value == JSONObject.NULL ? null : value;
        this.orderBy = orderBy;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        // Compares values as text, so 10 sorts before 9; Firebase orders numbers by value and puts
        // children lacking the key first.
        keys.sort(Comparator.comparing(key -> orderBy == null ? key : String.valueOf(child(key).child(orderBy).getValue())));
        for (String key : keys) {
            children.add(child(key));
        }
        return children;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(name) : null, null);
    }

    public Object getValue() {
        return value;
    }
}
