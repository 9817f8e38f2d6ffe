/*
 * Sets up a render object with one plane bounded by the effect's cropLeft, cropTop, cropWidth and
 * cropHeight parameters, added to the inherited shape list.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class Wipe extends GLRenderObject {

    public Wipe(Map<String, Object> param) {
        super(param);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());
    }

}
