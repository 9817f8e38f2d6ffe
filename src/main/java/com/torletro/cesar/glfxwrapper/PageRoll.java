/*
 * Only adds a plane cropped by the effect's crop parameters to the inherited shape list; shaders
 * and drawing come from GLRenderObject.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class PageRoll extends GLRenderObject {
    public PageRoll(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(this.mGLFX.getParameter("cropLeft"), this.mGLFX.getParameter("cropTop"), this.mGLFX.getParameter("cropWidth"), this.mGLFX.getParameter("cropHeight"));
        this.mGLShapeList.add(builder.build());
    }
}
