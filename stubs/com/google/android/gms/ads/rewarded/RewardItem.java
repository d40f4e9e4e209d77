// Stand-in for Google Mobile Ads: the reward handed to the reward callback.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
