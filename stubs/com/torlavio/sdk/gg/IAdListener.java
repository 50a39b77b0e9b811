// Stand-in for the game framework's IAdListener (a host program, not rebuilt).
package com.torlavio.sdk.gg;

public interface IAdListener {
}
