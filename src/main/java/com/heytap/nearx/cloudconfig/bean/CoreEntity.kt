package com.heytap.nearx.cloudconfig.bean

/** One row of a database config: the config it belongs to and up to 19 values. */
class CoreEntity(
    var configCode: String = "",
    var data1: String = "", var data2: String = "", var data3: String = "", var data4: String = "",
    var data5: String = "", var data6: String = "", var data7: String = "", var data8: String = "",
    var data9: String = "", var data10: String = "", var data11: String = "", var data12: String = "",
    var data13: String = "", var data14: String = "", var data15: String = "", var data16: String = "",
    var data17: String = "", var data18: String = "", var data19: String = ""
) {
    /** The value of column "dataN". */
    fun value(column: String): String? = when (column) {
        "data1" -> data1; "data2" -> data2; "data3" -> data3; "data4" -> data4; "data5" -> data5
        "data6" -> data6; "data7" -> data7; "data8" -> data8; "data9" -> data9; "data10" -> data10
        "data11" -> data11; "data12" -> data12; "data13" -> data13; "data14" -> data14; "data15" -> data15
        "data16" -> data16; "data17" -> data17; "data18" -> data18; "data19" -> data19
        else -> null
    }
}
