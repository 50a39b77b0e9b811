/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

/** A reward video: played like a full-screen video; watching it to the end earns the reward. */
public class TTRdVideoObject extends TTFullVideoObject {
    TTRdVideoObject(String codeId) {
        super(codeId);
    }
}
