/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
