package com.heytap.dns

import com.heytap.nearx.taphttp.core.HeyCenter

/** Gives the center once it exists. */
interface CenterHolder {
    fun center(): HeyCenter?
}
