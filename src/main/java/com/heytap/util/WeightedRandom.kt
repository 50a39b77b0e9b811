package com.heytap.util

import com.heytap.common.interfaces.WeightedItem
import java.util.Random

object WeightedRandom {
    private val random: Random = Random()
    private const val degToRad: Float = 0.017453292f
    private const val radToDeg: Float = 57.295784f

    fun randomBelow(bound: Int): Int {
        // nextFloat() can round up so that the product reaches bound; this clamps the result back
        // to bound - 1.
        return ((random.nextFloat() * bound).toInt()).let { if (it == bound) bound - 1 else it }
    }

    fun max(first: Int, second: Int): Int {
        return if (first > second) first else second
    }

    /**
     * Picks an item at random, weighted by its weight(); negative weights count as zero.
     * Falls back to the first item when all weights are zero.
     */
    fun <T : WeightedItem> pickWeighted(list: List<T>?): T? {
        if (list.isNullOrEmpty()) return null
        val size = list.size
        // Each entry holds the item index and the running total of weights up to and including
        // that item.
        val ranges = Array(size) { IntArray(2) }
        var totalWeight = 0
        for (index in 0 until size) {
            totalWeight += max(0, list[index].weight())
            val range = ranges[index]
            range[0] = index
            range[1] = totalWeight
        }
        // The draw runs from 0 to totalWeight - 1, so each item's share is its weight. With
        // weights 2 and 3 the totals are 2 and 5, and draws 0..1 pick the first item while 2..4
        // pick the second.
        if (totalWeight == 0) return list[0]
        val draw = Random().nextInt(totalWeight)
        var position = 0
        while (true) {
            if (position >= ranges.size) {
                // This is reached only when the draw exceeds every running total.
                return list[0]
            }
            val entry = ranges[position]
            if (draw < entry[1]) {
                return list[entry[0]]
            }
            position++
        }
    }
}
