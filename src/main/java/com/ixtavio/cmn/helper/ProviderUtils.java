package com.ixtavio.cmn.helper;

import android.content.Context;
import android.net.Uri;

public final class ProviderUtils {

    private ProviderUtils() {
    }

    /** True when a content provider with the uri's authority is declared. */
    public static boolean hasProvider(Context context, Uri uri) {
        return context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
    }
}
