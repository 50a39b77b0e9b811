package com.ixtavio.mobad.model.data;

/** Settings of the whole ad response. */
public class AdData {
    public boolean customSkipAllowed;

    public boolean isCustomSkipAllowed() {
        return customSkipAllowed;
    }
}
