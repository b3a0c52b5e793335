// Stand-in for the push messaging client (obfuscated name in the app; no push service here).
package app.filters;

import java.util.regex.Pattern;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Holds the topic name rule and the instance-id client that topic subscriptions go through.
 */
public class MessagingClient {
    public static final Pattern TOPIC_PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static MessagingClient instance;

    public FirebaseInstanceId instanceId = new FirebaseInstanceId();

    public static synchronized MessagingClient getInstance() {
        if (instance == null) {
            instance = new MessagingClient();
        }
        return instance;
    }
}
