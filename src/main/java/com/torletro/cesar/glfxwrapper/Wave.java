/*
 * Draws a single plane bounded by the crop parameters, without rotation, and leaves all other
 * rendering to the base class.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class Wave extends GLRenderObject {
    public Wave(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        planeBuilder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        mGLShapeList.add(planeBuilder.build());
    }
}
