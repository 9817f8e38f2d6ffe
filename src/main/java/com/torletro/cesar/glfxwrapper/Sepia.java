/*
 * Builds one plane shape, takes its bounds from the crop parameters and its rotation from the X, Y
 * and Z rotate-angle parameters, and adds it to the inherited shape list.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class Sepia extends GLRenderObject {
    
    
    //===========================================================================
    // Constructor
    //===========================================================================
    public Sepia(Map<String, Object> ror)
    {
        super(ror);
        // The builder gets the parameter objects returned by getParameter, and the plane is built
        // once, here in the constructor.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                       mGLFX.getParameter("cropTop"),
                       mGLFX.getParameter("cropWidth"),
                       mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                         mGLFX.getParameter("rotateAngleY"),
                         mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());
    }
}
