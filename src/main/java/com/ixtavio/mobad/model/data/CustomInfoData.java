package com.ixtavio.mobad.model.data;

public class CustomInfoData {
    /** 1 splash, 2 breath, 3 shake; anything else none. */
    public int style;

    public int getStyle() {
        return style;
    }
}
