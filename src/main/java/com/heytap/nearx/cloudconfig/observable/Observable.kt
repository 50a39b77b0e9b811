/*
 * A small push stream: each Observable keeps a copy-on-write list of observers and runs its
 * OnSubscribe whenever one subscribes. Outside code then pushes values, errors and completion to
 * every registered observer. map, observeOn and subscribeOn each return a new Observable whose
 * OnSubscribe subscribes to this one and relays each value downstream, either transformed or
 * posted through a Scheduler. Completing such a derived Observable clears its observers and then
 * runs its terminate callback, which completes the upstream Observable in turn.
 */
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor(private val onSubscribe: OnSubscribe<T>, private val onTerminate: (() -> Unit)?) {

    companion object Creator {
        @JvmOverloads
        fun <T> create(onSubscribe: OnSubscribe<T>, onTerminate: (() -> Unit)? = null): Observable<T> {
            return Observable(onSubscribe, onTerminate)
        }

        // Delivers the value only when both the callback and the value are present
        private fun <T> emit(subscriber: ((T) -> Unit)?, value: T?) {
            if (value != null) {
                subscriber?.invoke(value)
            }
        }
    }

    /**
     * Copy-on-write lets onNext and onError iterate while observers are added or cleared on other
     * threads, without a ConcurrentModificationException.
     */
    private val subscribers: MutableList<Observer<T>> = CopyOnWriteArrayList()

    /**
     * Set once by subscribeOn; map and observeOn record it on the Observable they return.
     */
    private var scheduler: Scheduler? = null

    /**
     * Observers are dropped before the terminate callback runs, so completion walks up the chain
     * one Observable at a time.
     */
    fun onComplete() {
        subscribers.clear()
        onTerminate?.invoke()
    }

    fun onError(e: Throwable) {
        subscribers.forEach {
            it.onError(e)
        }
    }

    /**
     * Returns false when no observer is registered, so the caller can tell the value reached
     * nobody.
     */
    fun onNext(result: Any): Boolean {
        subscribers.forEach {
            emit(it as (Any) -> Unit, result)
        }
        return subscribers.isNotEmpty()
    }

    /**
     * A second call on the same Observable throws. The returned Observable subscribes upstream and
     * posts each value through this Observable's scheduler.
     */
    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        if (this.scheduler != null) {
            throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        }
        this.scheduler = scheduler
        return create(object : OnSubscribe<T> {
            override fun call(subscriber: (T) -> Unit) {
                this@Observable.subscribe({
                    this@Observable.scheduler!!.poster().post(Runnable {
                        emit(subscriber, it)
                    })
                }, SubscribeOnErrorForwarder(subscriber))
            }

        }, {
            onComplete()
        })
    }

    /**
     * The same observer is never added twice. An exception from OnSubscribe is sent to every
     * observer, not only this one. With sync set, an ActionSubscriber keeps the subscription; any
     * other observer is unsubscribed at once.
     */
    fun subscribe(subscriber: Observer<T>, sync: Boolean = false): Subscription {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber)
        }
        try {
            onSubscribe.call(subscriber)
        } catch (e: Exception) {
            onError(e)
        }
        val subscription = Subscription(this, subscriber, sync)
        if (sync) {
            if (subscriber is ActionSubscriber<*>) {
                subscriber.setSubscription(subscription)
            } else {
                subscription.unsubscribe()
            }
        }
        return subscription
    }

    fun subscribe(subscriber: (T) -> Unit, onError: ((Throwable) -> Unit)?): Subscription {
        return subscribe(ActionSubscriber(subscriber, onError))
    }

    fun subscribe(subscriber: (T) -> Unit): Subscription {
        return subscribe(ActionSubscriber(subscriber, null))
    }

    /**
     * Each value is posted through the given scheduler's poster. If this Observable already has a
     * scheduler, the returned one records it too.
     */
    fun observeOn(scheduler: Scheduler): Observable<T> {
        val observable = create(object : OnSubscribe<T> {
            override fun call(subscriber: (T) -> Unit) {
                this@Observable.subscribe({
                    scheduler.poster().post(Runnable {
                        emit(subscriber, it)
                    })
                }, ObserveOnErrorForwarder(subscriber))
            }

        }, {
            onComplete()
        })
        this.scheduler?.let {
            observable.subscribeOn(it)
        }
        return observable
    }

    /**
     * The transformer runs on whichever thread delivers the upstream value, and a null result is
     * dropped by emit.
     */
    fun <R> map(transformer: (T) -> R): Observable<R> {
        val observable = create(object : OnSubscribe<R> {
            override fun call(subscriber: (R) -> Unit) {
                this@Observable.subscribe({
                    emit(subscriber, transformer(it))
                }, MapErrorForwarder(subscriber))
            }

        }, {
            onComplete()
        })
        this.scheduler?.let {
            observable.subscribeOn(it)
        }
        return observable
    }

}
