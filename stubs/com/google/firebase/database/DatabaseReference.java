// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served here): a location
// in the in-process database, and the writes that the app makes there. A write is applied at once; its Task is
// already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), null, 0);
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    static DatabaseReference at(String path) {
        return new DatabaseReference(segments(path));
    }

    /**
     * Path strings are not checked here, so segments holding '.', '#', '$', '[' or ']' are
     * accepted; Firebase throws DatabaseException for them.
     */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(segments(pathString));
        return new DatabaseReference(child);
    }

    public DatabaseReference push() {
        return child(Repo.get().pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Repo.get().write(path, ValueMapper.toStored(value));
        return Tasks.forResult(null);
    }

    /** Each key may be a path below this location; all of them are written in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Paths that overlap, one an ancestor of another, are all written here in map order;
        // Firebase rejects such an update with DatabaseException.
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(segments(e.getKey()), ValueMapper.toStored(e.getValue()));
        }
        Repo.get().write(path, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The handler runs at once on the calling thread, on the current value; onComplete comes on the main thread. */
    public void runTransaction(Transaction.Handler handler) {
        Repo.get().transact(this, handler);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}
