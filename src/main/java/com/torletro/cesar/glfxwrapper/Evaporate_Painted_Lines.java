/*
 * Draws one plane taken from the crop bounds, with no rotation, through GLRenderObject's inherited
 * prepare and drawing. The constructor also registers a texture parameter, so the shader gets an
 * image that sits next to the effect's files.
 */
package com.torletro.cesar.glfxwrapper;

import glfx.param.GlfxParam;
import glfx.param.TextureParam;
import app.gl.render.GLRenderObject;
import app.gl.render.Plane;

import java.io.File;
import java.util.Map;

public class Evaporate_Painted_Lines extends GLRenderObject
{
	public Evaporate_Painted_Lines(Map<String, Object> paraMap) {
        super(paraMap);

        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(
                mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());

        //Add texture parameter
        String texturePath = mGLFX.getFilePath() + File.separator +
            "texture.png";
        // The image is texture.png under the effect's file path, sent as a uniform labelled
        // ftexture and named Texture.
        TextureParam param = new TextureParam(mGLFX.getResources(),
            mGLFX.getName());
        param.setStorage(GlfxParam.GlslType.UNIFORM);
        param.setAssetPath(texturePath);
        param.setLabel("ftexture");
        param.setName("Texture");
        mGLFX.addParameter(param);
    }
};
