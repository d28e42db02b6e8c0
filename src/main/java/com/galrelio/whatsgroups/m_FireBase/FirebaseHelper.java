package com.galrelio.whatsgroups.m_FireBase;

import com.galrelio.whatsgroups.ModelClass;
import com.google.firebase.database.DatabaseReference;

public class FirebaseHelper {
    DatabaseReference db;

    public FirebaseHelper(DatabaseReference db) {
        this.db = db;
    }

    // Stores the group under a new pushed key beneath its category
    public boolean save(ModelClass modelClass, String category) {
        if (modelClass == null) {
            return false;
        }
        db.child(category).push().setValue(modelClass);
        return true;
    }
}
