// Stand-in for the mediation framework's marker for adapters that report rewards (outside code).
package ea;

public interface RewardListener {
}
