package com.ixtavio.mobad.ad.reward;

import com.ixtavio.mobad.adapter.callback.AdCallback;

/** onVideoComplete is where the app gives the reward. */
public interface RewardVideoAdListener extends AdCallback {
}
