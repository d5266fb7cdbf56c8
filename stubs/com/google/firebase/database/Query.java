// Stand-in for Firebase Realtime Database's Query (firebase-database is not served here): a location of the
// in-process database, narrowed by the ordering and limits that the app builds, and the listeners added to it.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final String startAt;
    final int limitToLast;

    Query(List<String> path, String startAt, int limitToLast) {
        this.path = path;
        this.startAt = startAt;
        this.limitToLast = limitToLast;
    }

    /** Children are kept in key order, so ordering by key keeps the query as it is. */
    public Query orderByKey() {
        return this;
    }

    public Query startAt(String key) {
        return new Query(path, key, limitToLast);
    }

    /**
     * A limit of zero or less means no limit here, since view only applies limitToLast when it is
     * above zero; Firebase throws IllegalArgumentException for it.
     */
    public Query limitToLast(int limit) {
        return new Query(path, startAt, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.get().addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.get().addListener(this, null, listener, true);
    }

    /** Removes the listener from every query at this location. */
    public void removeEventListener(ChildEventListener listener) {
        Repo.get().removeListener(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
