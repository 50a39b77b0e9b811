/*
 * Forwards an error to the downstream callback only when it is an ErrorObserver, and drops it
 * otherwise.
 */
package com.heytap.nearx.cloudconfig.observable

internal class ObserveOnErrorForwarder<T>(private val downstream: (T) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (downstream is ErrorObserver<*>) {
            downstream.onError(error)
        }
    }

}
