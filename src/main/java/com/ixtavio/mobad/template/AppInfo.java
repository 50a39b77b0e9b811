package com.ixtavio.mobad.template;

/** The host app's details a template shows; handed through as the app gives it. */
public class AppInfo {
}
