package com.ixtavio.mobad.template.interactive;

/** How an interactive template invites a tap. */
public enum AdStyle {
    NONE, SPLASH, BREATH, SHAKE
}
