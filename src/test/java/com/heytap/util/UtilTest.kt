/*
 * Checks the IP helpers, the weighted random pick and the helpers that turn null into zero or an
 * empty string.
 */
package com.heytap.util

import com.heytap.common.interfaces.WeightedItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun ipAddressesAreRecognisedAndParsed() {
        assertTrue(IpAddressUtils.isValidIp("192.168.1.1"))
        assertTrue(IpAddressUtils.isValidIp("::1"))
        assertArrayEquals(byteArrayOf(127, 0, 0, 1), IpAddressUtils.parseIpv4("127.1"))
        assertArrayEquals(byteArrayOf(10, 1, 0, 2), IpAddressUtils.parseIpv4("10.1.2"))
    }

    @Test
    fun invalidIpStringsAreRejected() {
        // isValidIp needs four parts, so 1.2.3 is rejected even though parseIpv4 accepts short
        // forms.
        listOf("256.1.1.1", "1.2.3", "a.b.c.d", "", null, "1:2").forEach { assertFalse("$it", IpAddressUtils.isValidIp(it)) }
        // 300.1 fails because its first part exceeds a byte, and 1.2.3.4444 because its last part
        // exceeds one.
        listOf("1.2.3.4.5", "300.1", "1..x", "", "1.2.3.4444").forEach { assertNull(it, IpAddressUtils.parseIpv4(it)) }
    }

    private class Item(private val w: Int) : WeightedItem {
        override fun weight() = w
    }

    @Test
    fun weightedPickFollowsTheWeightsAndHelpersFillNulls() {
        assertNull(WeightedRandom.pickWeighted<Item>(emptyList()))
        val items = listOf(Item(0), Item(1), Item(9))
        val picks = (1..10000).map { items.indexOf(WeightedRandom.pickWeighted(items)) }
        assertEquals(0, picks.count { it == 0 })
        // Weights 0, 1 and 9 give the middle item one tenth of the picks, about 1000 of 10000,
        // allowed 200 either way.
        assertTrue(picks.count { it == 1 } in 800..1200)
        val first = Item(-5)
        // With weights -5 and 0, the first item is returned.
        assertSame(first, WeightedRandom.pickWeighted(listOf(first, Item(0))))
        assertTrue(WeightedRandom.randomBelow(3) in 0..2)
        assertTrue(Math.abs(SafeClock.currentMillis() - System.currentTimeMillis()) < 1000)
        assertEquals(0, intOrZero(null))
        assertEquals(0L, longOrZero(null))
        assertEquals("", stringOrEmpty(null))
    }
}
