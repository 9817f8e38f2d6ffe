/*
 * Draws a plane bounded by the crop parameters, without rotation, and registers a texture uniform
 * labelled ftexture that is loaded from texture.png in the effect's folder.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;
import glfx.param.GlfxParam;
import glfx.param.TextureParam;

import java.io.File;
import java.util.Map;

public class Water_droplets extends GLRenderObject {
    public Water_droplets(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        planeBuilder.setBounds(
                mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        mGLShapeList.add(planeBuilder.build());
        TextureParam texture = new TextureParam(mGLFX.getResources(), mGLFX.getName());
        texture.setStorage(GlfxParam.GlslType.UNIFORM);
        // The path is built from the effect's folder and the platform separator, so the image must
        // sit inside that folder.
        texture.setAssetPath(mGLFX.getFilePath() + File.separator + "texture.png");
        texture.setLabel("ftexture");
        texture.setName      ("Texture");
        mGLFX.addParameter(texture);
    }
}
