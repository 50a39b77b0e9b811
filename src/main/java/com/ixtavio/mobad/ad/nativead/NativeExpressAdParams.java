/*
 * Empty parameter holder passed to createNativeExpressAd; it has no fields.
 */
package com.ixtavio.mobad.ad.nativead;

public class NativeExpressAdParams {
}
