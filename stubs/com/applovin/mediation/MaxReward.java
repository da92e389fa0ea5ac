// Stand-in for AppLovin MAX's reward of a rewarded ad (ad service, not rebuilt).
package com.applovin.mediation;

/**
 * Empty here, while the MAX reward carries a label and an amount.
 */
public class MaxReward {
}
