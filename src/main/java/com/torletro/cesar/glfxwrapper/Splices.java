/*
 * Builds one plane bounded by the crop parameters, and inherits all initialisation and drawing
 * from GLRenderObject.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.util.Map;

public class Splices extends GLRenderObject
{
	public Splices( Map< String, Object> rdArgs ) 
	{
		super( rdArgs );
			
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"), 
				mGLFX.getParameter("cropTop"), 
				mGLFX.getParameter("cropWidth"), 
				mGLFX.getParameter("cropHeight"));
		mGLShapeList.add(builder.build());

	}
}
