// Stand-in for Firebase's DatabaseError (the in-process database raises none).
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
