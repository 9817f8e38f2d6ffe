/*
 * Draws one plane over the crop rectangle, and its constructor also registers a uniform texture
 * parameter loaded from texture.png in the effect's folder, which shaders reach under the label
 * ftexture.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObject;
import app.gl.render.Plane;
import glfx.param.GlfxParam;
import glfx.param.TextureParam;

import java.io.File;
import java.util.Map;

//This is a customized GLRenderObject.
public class Crystalize extends GLRenderObject {

    public Crystalize(Map<String, Object> args) {
        super(args);
        mGLShapeList.add(new Plane.PlaneBuilder()
                .setBounds(mGLFX.getParameter("cropLeft"),
                           mGLFX.getParameter("cropTop"),
                           mGLFX.getParameter("cropWidth"),
                           mGLFX.getParameter("cropHeight")).build());

        //texture parameter for this effect
        TextureParam param = new TextureParam(mGLFX.getResources(), mGLFX.getName());
        // Stored as a uniform, so shaders read it through the ftexture label rather than as a
        // vertex attribute.
        param.setStorage(GlfxParam.GlslType.UNIFORM);

        String assetPath = mGLFX.getFilePath() + File.separator + "texture.png";
        param.setAssetPath(assetPath);
        param.setLabel("ftexture");
        param.setName("Texture");
        mGLFX.addParameter(param);
    }
}
