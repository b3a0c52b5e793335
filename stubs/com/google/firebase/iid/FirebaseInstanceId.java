// Stand-in for the Firebase instance-id push client (a push service, not available here).
package com.google.firebase.iid;

/**
 * No push service exists here, so a topic request does nothing.
 */
public class FirebaseInstanceId {

    public void a(String topicRequest) {
    }
}
