package com.ixtavio.mobad.cmn.action.utils;

import com.ixtavio.mobad.model.data.AdItemData;

public final class ClickChecker {

    private ClickChecker() {
    }

    /** Any click on an ad that has data goes on. */
    public static boolean isClickable(AdItemData adItemData, ClickType clickType) {
        return adItemData != null && clickType != null;
    }
}
