/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

/** What the app lets the SDK use. */
public abstract class TTCustomController {
    public abstract LocationProvider getTTLocation();

    public abstract boolean isCanUseLocation();
}
