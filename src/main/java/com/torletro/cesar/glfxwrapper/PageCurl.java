/*
 * Sets up two shapes, a plane cropped by the effect's parameters and a VBO-backed plane, and two
 * shader pairs: a plain one and the one named by the curl constants. Each render call runs index
 * pair 0 and then pair 1, matching the order in which the shapes and shader specs are registered.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderHandlerFx;
import app.gl.render.Plane;
import app.gl.render.VboPlane;

import java.util.Map;

public class PageCurl extends GLRenderHandlerFx {
    public static final String FRAGMENT_CURL_SHADER = "fragment_Curl";
    public static final String VERTEX_CURL_SHADER = "vertex_Curl";

    public PageCurl(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(this.mGLFX.getParameter("cropLeft"), this.mGLFX.getParameter("cropTop"), this.mGLFX.getParameter("cropWidth"), this.mGLFX.getParameter("cropHeight"));
        this.mGLShapeList.add(builder.build());
        this.mGLShapeList.add(new VboPlane.VboPlaneFactory().create());
    }

    @Override
    public void buildPrograms() {
        buildPrograms(new GLRenderHandlerFx.ShaderSpec("vertex", "fragment"), new GLRenderHandlerFx.ShaderSpec(VERTEX_CURL_SHADER, FRAGMENT_CURL_SHADER));
    }

    @Override
    public void rendering(Map<String, Object> params) {
        rendering(params, 0, 0);
        rendering(params, 1, 1);
    }
}
