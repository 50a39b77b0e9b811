package com.ixtavio.mobad.cmn.biz.ui;

/** Where a splash was clicked: the video, the convert button, or the rest of the ad. */
public enum ClickType {
    Video, ClickBt, NonClickBt
}
