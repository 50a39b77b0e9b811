package com.heytap.util

import android.os.Build
import java.time.Clock

/**
 * Reads the time from java.time.Clock in the default time zone on Android O and above,
 * and from System.currentTimeMillis() below that.
 */
object SafeClock {

    /**
     * This is held as Any so that the field never has the type java.time.Clock, which exists only
     * from API 26.
     */
    private var clock: Any? = null

    fun ensureClock() {
        // The null check sits outside the lock, so two threads may both assign. Each one stores an
        // equivalent default-zone clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && clock == null) {
            synchronized(SafeClock::class.java) {
                clock = Clock.systemDefaultZone()
            }
        }
    }

    fun currentMillis(): Long {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> System.currentTimeMillis()
            clock is Clock -> (clock as Clock).millis()
            else -> {
                ensureClock()
                System.currentTimeMillis()
            }
        }
    }
}
