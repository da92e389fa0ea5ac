/*
 * An immutable holder for a pushed message's route and body, exposed as public final fields.
 */
package push;

/**
 * A message the server pushes: its route and its body.
 */
public class PushMessage {
    public final String route;
    public final String body;

    public PushMessage(String route, String body) {
        this.route = route;
        this.body = body;
    }
}
