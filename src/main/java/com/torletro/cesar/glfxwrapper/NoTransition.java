/*
 * Adds one plane bounded by the effect's four crop parameters and leaves all drawing to
 * GLRenderObject.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class NoTransition extends GLRenderObject {

    public NoTransition(Map<String, Object> data) {
        super(data);
        mGLShapeList.add(new Plane.PlaneBuilder().setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")).build());
    }
}
