/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.interfaces

/** Something WeightedRandom can pick, with its share of the draw. */
interface WeightedItem {
    fun weight(): Int
}
