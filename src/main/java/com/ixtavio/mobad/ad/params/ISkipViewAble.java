package com.ixtavio.mobad.ad.params;

/** A skip control that shows the seconds left. */
public interface ISkipViewAble {
    void updateCountdown(int seconds);
}
