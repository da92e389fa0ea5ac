// Stand-in for the mediation framework's loaded ad (outside code).
package ea;

public class AdInstance {
    public final String placement;

    public AdInstance(String placement) {
        this.placement = placement;
    }
}
