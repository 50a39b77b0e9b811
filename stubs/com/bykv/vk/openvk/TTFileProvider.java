/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

/** The provider the SDK hands downloaded files out through; the stand-in has none to hand. */
public class TTFileProvider extends TTMultiProvider {
}
