/*
 * Checks the observable in three ways. Values emitted on subscribe must pass through map to the
 * subscriber, subscribeOn must move the work off the calling thread, and values pushed straight
 * into an observable must stop after completion. It also checks that an error pushed into the
 * upstream reaches the error callback through map, subscribeOn and observeOn alike.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import com.heytap.nearx.cloudconfig.observable.Scheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ObservableTest {
    /**
     * Emits the given values synchronously, in order, to each subscriber; with none it emits
     * nothing.
     */
    private fun source(vararg values: Int) = Observable.create(object : OnSubscribe<Int> {
        override fun call(subscriber: (Int) -> Unit) = values.forEach { subscriber(it) }
    })

    @Test
    fun valuesReachSubscribersMappedOnTheirSchedulerUntilComplete() {
        val seen = CopyOnWriteArrayList<String>()
        source(1, 2).map { it * 10 }.subscribe { seen.add("$it") }
        assertEquals(listOf("10", "20"), seen.toList())

        val done = CountDownLatch(1)
        var thread: Thread? = null
        source(3).subscribeOn(Scheduler.io()).subscribe { thread = Thread.currentThread(); done.countDown() }
        // The latch both waits for the delivery and makes the write to thread visible on this
        // thread.
        done.await(5, TimeUnit.SECONDS)
        assertNotEquals(Thread.currentThread(), thread)

        val live = source()
        live.subscribe { seen.add("live $it") }
        live.onNext(7)
        live.onComplete()
        // 8 arrives after completion and must be dropped.
        live.onNext(8)
        assertEquals("live 7", seen.last())
    }

    @Test
    fun anErrorReachesTheSubscriberThroughEachForwarder() {
        val errors = CopyOnWriteArrayList<String>()
        val e = IllegalStateException("boom")
        val forwarders = listOf<(Observable<Int>) -> Observable<Int>>(
            { it.map { v -> v } }, { it.subscribeOn(Scheduler.io()) }, { it.observeOn(Scheduler.io()) })
        forwarders.forEachIndexed { i, via ->
            val upstream = source()
            via(upstream).subscribe({ }, { errors.add("$i ${it.message}") })
            upstream.onError(e)
        }
        // Checked without waiting, so each forwarder, the scheduled ones included, must deliver
        // the error before onError returns.
        assertEquals(listOf("0 boom", "1 boom", "2 boom"), errors.toList())
    }
}
