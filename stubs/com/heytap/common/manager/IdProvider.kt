/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IIdProvider

class IdProvider(context: Context, logger: Logger?, private val heyTapId: String) : IIdProvider {
    override fun heyTapId(): String = heyTapId
}
