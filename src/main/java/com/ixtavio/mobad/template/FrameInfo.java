package com.ixtavio.mobad.template;

/** The frame a template is drawn in; handed through as the app gives it. */
public class FrameInfo {
}
