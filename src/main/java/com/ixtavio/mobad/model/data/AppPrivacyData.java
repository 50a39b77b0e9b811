/*
 * Two page urls for an ad's app: privacy policy and permissions.
 */
package com.ixtavio.mobad.model.data;

public class AppPrivacyData {
    public String privacyUrl;
    public String permissionUrl;
}
