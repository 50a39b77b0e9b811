package com.ixtavio.mobad.template;

/** Settings of the mixed template (type 42), handed through as the app gives them. */
public class TemplateConfig {
}
