// Stand-in for the game framework's UToken (a host program, not rebuilt): a login token, unused by the plug-in.
package com.torlavio.sdk.verify;

public class UToken {
}
