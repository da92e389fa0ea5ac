// Stand-in for the mediation framework's load failure callback (outside code).
package ea;

public interface AdErrorListener {
    void onAdError(String placement, String error);
}
