package com.ixtavio.mobad.ad.nativead;

import com.ixtavio.mobad.adapter.nativead.NativeAd2;

import java.util.List;

public interface NativeAdvanceAdListener {
    void onAdSuccess(List<NativeAd2> ads);

    void onAdFailed(int code, String message);
}
