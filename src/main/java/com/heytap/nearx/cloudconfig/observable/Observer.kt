package com.heytap.nearx.cloudconfig.observable

/** Takes the values an Observable emits, and its error. */
interface Observer<T> : (T) -> Unit {
    fun onError(e: Throwable)
}

typealias ErrorObserver<T> = Observer<T>

/** Starts the work of an Observable for one subscriber. */
interface OnSubscribe<T> {
    fun call(subscriber: (T) -> Unit)
}

/** A subscriber's tie to its Observable; unsubscribing ends the Observable's run. */
class Subscription(private val observable: Observable<*>, private val subscriber: Observer<*>, val sync: Boolean) {
    @Volatile
    var isUnsubscribed = false
        private set

    fun unsubscribe() {
        if (!isUnsubscribed) {
            isUnsubscribed = true
            observable.onComplete()
        }
    }
}

/** An Observer made of two functions; with a one-shot subscription it ends after the first value. */
class ActionSubscriber<T>(private val onNext: (T) -> Unit, private val onError: ((Throwable) -> Unit)?) : Observer<T> {
    private var subscription: Subscription? = null

    fun setSubscription(subscription: Subscription) {
        this.subscription = subscription
    }

    override fun invoke(value: T) {
        if (subscription?.isUnsubscribed == true) return
        onNext(value)
        subscription?.unsubscribe()
    }

    override fun onError(e: Throwable) {
        onError?.invoke(e)
    }
}
