/*
 * Empty listener type passed to createNativeExpressAd; it declares no callbacks.
 */
package com.ixtavio.mobad.ad.nativead;

public interface NativeExpressAdListener {
}
