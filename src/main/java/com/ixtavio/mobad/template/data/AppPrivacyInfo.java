/*
 * Immutable pair of the privacy-policy and permission URLs for an ad's app, stored as given
 * without checks.
 */
package com.ixtavio.mobad.template.data;

public class AppPrivacyInfo {
    public final String privacyUrl;
    public final String permissionUrl;

    public AppPrivacyInfo(String privacyUrl, String permissionUrl) {
        this.privacyUrl = privacyUrl;
        this.permissionUrl = permissionUrl;
    }
}
