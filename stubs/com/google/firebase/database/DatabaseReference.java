// Replacement for the realtime database client (GAPS.md §3): a path into the JSON tree.
package com.google.firebase.database;

public final class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null);
    }
}
