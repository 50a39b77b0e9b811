package com.heytap.httpdns.whilteList

/** A host that resolves through HTTP DNS. */
class DomainWhiteEntity(var host: String = "")
