package com.heytap.baselib.database

/** Work done in one transaction; returning true commits it. */
interface IDbTransactionCallback {
    fun onTransaction(db: ITapDatabase): Boolean
}
