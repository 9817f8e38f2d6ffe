/*
 * Draws one plane spanning the crop bounds, with no rotation and no extra parameters, leaving all
 * preparing and drawing to GLRenderObject.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class Fade extends GLRenderObject
{
	public Fade(Map<String, Object> paraMap) {
        super(paraMap);

        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(
                mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());
    }
};
