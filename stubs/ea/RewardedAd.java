// Stand-in for the mediation framework's rewarded ad (outside code): counts the rewards reported.
package ea;

public class RewardedAd extends AdInstance {
    public int rewards;

    public RewardedAd(String placement) {
        super(placement);
    }

    public void onReward() {
        rewards++;
    }
}
