package com.ixtavio.mobad.cmn.action.utils;

/** Where a video ad was clicked. */
public enum ClickType {
    Video, ClickBt, Pendant
}
