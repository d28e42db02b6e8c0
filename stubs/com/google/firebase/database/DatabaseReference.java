// Stand-in for the cloud database's DatabaseReference, which no registry here serves: a node of
// FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DatabaseReference {
    private static long pushedKeys;
    private final DatabaseReference parent;
    private final TreeMap<String, DatabaseReference> children = new TreeMap<>();
    private final List<Runnable> childWatchers = new ArrayList<>();
    private Object value;

    DatabaseReference(DatabaseReference parent) {
        this.parent = parent;
    }

    public DatabaseReference child(String key) {
        DatabaseReference child = children.get(key);
        if (child == null) {
            child = new DatabaseReference(this);
            children.put(key, child);
        }
        return child;
    }

    /** A child under a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(String.format("-%018d", ++pushedKeys));
    }

    public void setValue(Object value) {
        this.value = value;
        if (parent != null) {
            for (Runnable watcher : parent.childWatchers) {
                watcher.run();
            }
        }
    }

    /** For the FirebaseRecyclerAdapter stand-in: the children's values, in key order. */
    public List<Object> childValues() {
        List<Object> values = new ArrayList<>();
        for (DatabaseReference child : children.values()) {
            if (child.value != null) {
                values.add(child.value);
            }
        }
        return values;
    }

    /** For the FirebaseRecyclerAdapter stand-in: runs the watcher whenever a child's value is set. */
    public void watchChildren(Runnable watcher) {
        childWatchers.add(watcher);
    }

    /** For the FirebaseRecyclerAdapter stand-in: stops running the watcher. */
    public void unwatchChildren(Runnable watcher) {
        childWatchers.remove(watcher);
    }
}
