// Stand-in for Firebase Instance ID's InstanceIdResult, which comes with FirebaseInstanceId's stand-in (see there).
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
