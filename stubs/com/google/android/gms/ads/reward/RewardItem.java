// Stand-in for the AdMob ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.google.android.gms.ads.reward;

/** The reward of a watched video; never handed out, since no video loads. */
public interface RewardItem {
}
