/*
 * Gives the application context of any context, or that context itself when getApplicationContext
 * returns null.
 */
package com.ixtavio.mobad.service;

import android.content.Context;

public final class AppContextProvider {

    private AppContextProvider() {
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
