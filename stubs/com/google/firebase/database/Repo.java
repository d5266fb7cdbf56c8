// Part of the stand-in for Firebase Realtime Database (firebase-database is not served here): the tree that the
// in-process database keeps for the whole app process, its writes, and the listeners that it tells, on the main
// thread, as the tree changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Repo INSTANCE = new Repo();

    /** Never changed in place: a write copies the maps along its path, so a snapshot keeps what it saw. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] lastRandom = new int[12];
    private long lastPushTime = -1;

    private Repo() {
    }

    static Repo get() {
        return INSTANCE;
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes each path (relative to the base) in one step; a null value removes. */
    synchronized void write(List<String> base, Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(e.getKey());
            root = put(root, path, 0, e.getValue());
        }
        for (Registration r : new ArrayList<>(registrations)) r.update(view(r.query));
    }

    synchronized void write(List<String> path, Object value) {
        write(path, Collections.singletonMap(Collections.<String>emptyList(), value));
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = new TreeMap<>(ValueMapper.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    synchronized void transact(DatabaseReference ref, final Transaction.Handler handler) {
        MutableData data = new MutableData(read(ref.path));
        Transaction.Result result = null;
        DatabaseError error = null;
        try {
            // doTransaction runs once here, on the stored value; Firebase may run it several
            // times, first on a cached value that can be null.
            result = handler.doTransaction(data);
        } catch (RuntimeException e) {
            error = new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
        }
        final boolean committed = result != null && result.success;
        if (committed) write(ref.path, result.data.value);
        final DatabaseError reported = error;
        final DataSnapshot current = new DataSnapshot(ref, read(ref.path));
        post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(reported, committed, current);
            }
        });
    }

    /** Keys that sort by the time they were made: 8 characters of milliseconds, then 12 random ones. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            // Same millisecond: count up, so that the keys still sort in the order they were made.
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        lastPushTime = now;
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    synchronized void addListener(Query query, ChildEventListener childListener, ValueEventListener valueListener,
                                  boolean once) {
        Registration r = new Registration(query, childListener, valueListener, once);
        registrations.add(r);
        r.update(view(query));
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.query.path.equals(path) && (r.childListener == listener || r.valueListener == listener)) r.remove();
        }
    }

    /** What a query sees: the node at its path, its children narrowed by startAt and limitToLast. */
    private Object view(Query query) {
        Object node = read(query.path);
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> children = new TreeMap<>(ValueMapper.KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            String key = (String) e.getKey();
            if (query.startAt == null || ValueMapper.KEY_ORDER.compare(key, query.startAt) >= 0) children.put(key, e.getValue());
        }
        while (query.limitToLast > 0 && children.size() > query.limitToLast) children.pollFirstEntry();
        return children.isEmpty() ? null : children;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private final class Registration {
        final Query query;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;
        final boolean once;
        boolean seen;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ChildEventListener childListener, ValueEventListener valueListener, boolean once) {
            this.query = query;
            this.childListener = childListener;
            this.valueListener = valueListener;
            this.once = once;
        }

        void remove() {
            active = false;
            registrations.remove(this);
        }

        /**
         * Listeners learn only of changes in the tree here, and onCancelled is never called;
         * Firebase calls it when the server's rules refuse a listener.
         */
        void update(final Object now) {
            if (valueListener != null) {
                if (!seen || !Objects.equals(last, now)) {
                    final DataSnapshot snapshot = new DataSnapshot(query.getRef(), now);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (active || once) valueListener.onDataChange(snapshot);
                        }
                    });
                    if (once) remove();
                }
            } else {
                Map<?, ?> before = last instanceof Map ? (Map<?, ?>) last : Collections.emptyMap();
                Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
                for (Map.Entry<?, ?> e : before.entrySet()) {
                    if (!after.containsKey(e.getKey())) {
                        final DataSnapshot snapshot = childSnapshot((String) e.getKey(), e.getValue());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (active) childListener.onChildRemoved(snapshot);
                            }
                        });
                    }
                }
                String previous = null;
                for (Map.Entry<?, ?> e : after.entrySet()) {
                    final String key = (String) e.getKey();
                    final boolean added = !before.containsKey(key);
                    if (added || !Objects.equals(before.get(key), e.getValue())) {
                        final DataSnapshot snapshot = childSnapshot(key, e.getValue());
                        final String previousKey = previous;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!active) return;
                                if (added) childListener.onChildAdded(snapshot, previousKey);
                                else childListener.onChildChanged(snapshot, previousKey);
                            }
                        });
                    }
                    previous = key;
                }
            }
            seen = true;
            last = now;
        }

        private DataSnapshot childSnapshot(String key, Object value) {
            return new DataSnapshot(query.getRef().child(key), value);
        }
    }
}
