// Stand-in for the cloud database, which no registry here serves: one in-memory tree for the
// app's process.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final DatabaseReference root = new DatabaseReference(null);

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return root;
    }

    public DatabaseReference getReference(String path) {
        return root.child(path);
    }
}
