/*
 * Banner events are the common AdListener events, with nothing added.
 */
package com.ixtavio.mobad.ad.banner;

import com.ixtavio.mobad.ad.AdListener;

public interface BannerAdListener extends AdListener {
}
