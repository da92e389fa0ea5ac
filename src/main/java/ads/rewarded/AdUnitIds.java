/*
 * Holds the ad unit IDs and app credentials as constants, in two groups prefixed max and topon,
 * each covering banner, interstitial and rewarded units. Every value is built once, when the class
 * initializes, by XorCodec.xorDecodeToString from a byte array and a key.
 */
package ads.rewarded;

import text.codec.XorCodec;

public class AdUnitIds {
    public static final String maxBannerUnitId = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String maxInterstitialUnitId = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String maxRewardUnitId = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String toponAppId = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String toponAppKey = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String toponBannerUnitId = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String toponInterstitialUnitId = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String toponRewardUnitId = XorCodec.xorDecodeToString(new byte[]{}, "");
}
