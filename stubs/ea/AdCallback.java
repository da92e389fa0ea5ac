// Stand-in for the mediation framework's load callback (outside code).
package ea;

public interface AdCallback<T> {
    void onAdLoaded(T result);
}
