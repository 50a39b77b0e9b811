/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

/** Told of faults the library recovers from, so the app may count them. */
fun interface IUnexpectedCallback {
    fun onUnexpected(tag: String, message: String)
}

object UnexpectedCallbackUtil {
    fun setCallback(center: HeyCenter, callback: IUnexpectedCallback) {
        center.regComponent(IUnexpectedCallback::class.java, callback)
    }
}
