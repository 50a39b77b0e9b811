package com.heytap.nearx.cloudconfig.info

/** The app build the config server is told of. */
class BuildInfo(val channelId: String, val builderNum: String, val region: String)
