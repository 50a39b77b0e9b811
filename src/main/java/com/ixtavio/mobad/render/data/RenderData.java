package com.ixtavio.mobad.render.data;

/** Data a rendered view is refreshed with. */
public class RenderData {
}
