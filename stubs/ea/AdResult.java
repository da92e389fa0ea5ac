// Stand-in for the mediation framework's load result (outside code).
package ea;

public class AdResult<T> {
    public final T ad;

    public AdResult(T ad) {
        this.ad = ad;
    }
}
