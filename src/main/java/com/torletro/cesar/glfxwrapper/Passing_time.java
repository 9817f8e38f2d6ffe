/*
 * Adds a cropped plane as its shape and registers an extra uniform texture parameter. The
 * parameter is loaded from texture.png inside the effect's own file path, labelled ftexture and
 * named Texture. Everything else is inherited from GLRenderObject.
 */
package com.torletro.cesar.glfxwrapper;

import glfx.param.GlfxParam;
import glfx.param.TextureParam;
import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.io.File;
import java.util.Map;

public class Passing_time extends GLRenderObject {
    public Passing_time(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(this.mGLFX.getParameter("cropLeft"), this.mGLFX.getParameter("cropTop"), this.mGLFX.getParameter("cropWidth"), this.mGLFX.getParameter("cropHeight"));
        this.mGLShapeList.add(builder.build());
        TextureParam mTex = new TextureParam(this.mGLFX.getResources(), this.mGLFX.getName());
        mTex.setStorage(GlfxParam.GlslType.UNIFORM);
        mTex.setAssetPath(this.mGLFX.getFilePath() + File.separator + "texture.png");
        mTex.setLabel("ftexture");
        mTex.setName("Texture");
        this.mGLFX.addParameter(mTex);
    }
}
