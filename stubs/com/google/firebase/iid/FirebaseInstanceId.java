// Stand-in for Firebase Instance ID's FirebaseInstanceId (firebase-iid 21.1.0 is served, but it needs an
// initialised FirebaseApp and Google's servers to issue a token, and neither can be had here). The push service's
// part is driven by the host's side: getInstanceId's Task completes once the host (a test, the start command)
// issues this device its token with issueToken.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;
    private final List<TaskCompletionSource<InstanceIdResult>> waiting = new ArrayList<>();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token != null) return Tasks.forResult(result(token));
        // This Task never fails here; it waits, with no timeout, until issueToken is called, while
        // Firebase's can fail with an IOException.
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        waiting.add(source);
        return source.getTask();
    }

    /** For the host's side: the push service issues this device a token. */
    public synchronized void issueToken(String token) {
        this.token = token;
        for (TaskCompletionSource<InstanceIdResult> source : waiting) source.trySetResult(result(token));
        waiting.clear();
    }

    private static InstanceIdResult result(final String token) {
        return new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        };
    }
}
