// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
// served): a small working replacement that answers from a local JSON document, the file named by
// the system property firebase.database.file (the database's root object). Only what the app calls.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** path: "/"-separated keys from the root, e.g. "data/banlist". */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Reads the document again on each call, so a listener added later sees the file as it is then. */
    Object readRoot() throws IOException, JSONException {
        String name = System.getProperty("firebase.database.file");
        if (name == null) {
            throw new IOException("system property firebase.database.file is not set");
        }
        InputStream in = new FileInputStream(new File(name));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONTokener(out.toString("UTF-8")).nextValue();
        } finally {
            in.close();
        }
    }
}
