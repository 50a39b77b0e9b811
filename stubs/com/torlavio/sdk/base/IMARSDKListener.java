// Stand-in for the game framework's IMARSDKListener (a host program, not rebuilt).
package com.torlavio.sdk.base;

import com.torlavio.sdk.verify.UToken;

public interface IMARSDKListener {
    void onLoginResult(String result);

    void onSwitchAccount(String result);

    void onLogout();

    void onResult(int code, String msg);

    void onPayResult(int code, String msg);

    void onAuthResult(UToken token);

    void onRedeemResult(String result);
}
