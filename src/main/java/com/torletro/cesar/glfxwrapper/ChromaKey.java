/*
 * Keys out a chosen color by drawing the input textures through the main program with blending on.
 * prepare turns the key color and range settings into YCbCr-based numbers held in fields, and
 * drawRenderObj uploads those fields as uniforms and draws the cropped, rotated plane that the
 * constructor adds. prepare must run before drawRenderObj for the uniforms to reflect the current
 * settings.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import static android.opengl.GLES20.*;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.ColorParam2;
import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChromaKey extends GLRenderObject
{
	/**
	 * All of these are set in prepare and are zero until it runs; the angle, tangent, rotation, X
	 * and scale values are uploaded by drawRenderObj.
	 */
	public float m_DeNoise;
	public float m_Angle;
	public float m_Tangent;
	public float m_CoTangent;
	public float m_KeyCos;
	public float m_KeySin;
	public float m_KeyX;
	public float m_KeyY;
	public float m_KeyCb;
	public float m_KeyCr;
	public float m_YScale;

    public ChromaKey(Map<String, Object> loader)
	{
		super(loader);

		List<QuadRenderer> list = mGLShapeList;
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
		builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
		list.add(builder.build());
    }
	
	@Override
	public void drawRenderObj(Map<String, Object> loader)
	{
		boolean     renderToFBO     = (Boolean)loader.get("renderToFBO");
		String[]    oesNameList     = (String[])loader.get("oesNameList");
        int[]       oesTexIDList    = (int[])loader.get("oesTexIDList");
        String[]    fboNameList     = (String[])loader.get("fboNameList");
        int[]       fboTexIDList    = (int[])loader.get("fboTexIDList");
        float[]     pMatrix         = (float[])loader.get("projectionMatrix");
        float[]     vMatrix         = (float[])loader.get("viewMatrix");
        String      renderMode      = (String)loader.get("renderMode");
		
		if(mProgramObject != -1)
		{
			// Records whether blending was on at entry (0 when off), so blending is disabled again
			// after the draw only if it was off before.
			int[] isEnableblend = new int[1];
			glGetIntegerv(GL_BLEND, isEnableblend, 0);
            glEnable(GL_BLEND);
            // Color is blended by source alpha, while destination alpha is replaced by source
            // alpha (factors ONE and ZERO), so the keyed alpha itself is written to the target.
            glBlendFuncSeparate(GL_SRC_ALPHA,
                    GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);

            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString()))
            {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);

                // Clears to transparent black, so areas the draw leaves at zero alpha stay
                // transparent in the output.
                glClearColor(0f, 0f, 0f , 0f);
                glClear(GL_COLOR_BUFFER_BIT);
            }
            else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString()))
            {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);
			glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            Iterator<UniformTextureBinding> it = mHandlerMap.keySet().iterator();
            while(it.hasNext())
            {
                UniformTextureBinding handler = it.next();
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            for (int i = 0; i<oesNameList.length && i<oesTexIDList.length; ++i)
            {
                attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
            }
            for (int i = 0; i<fboNameList.length && i<fboTexIDList.length; ++i)
            {
                attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
            }

			int pMatrixLoc = glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(pMatrixLoc, 1, false, pMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int vMatrixLoc = glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(vMatrixLoc, 1, false, vMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");
			
			// Each uniform is set only when the shader exposes it (location at least 0). The pairs
			// (cos, sin) and (-sin, cos) are the rows of a rotation that moves a CbCr pair so the
			// key lands on (m_KeyX, 0); u_XZ2Cb and u_XZ2Cr are the transpose of that rotation,
			// which turns the pair back.
			int loc = glGetUniformLocation(mProgramObject, "u_CbCr2X");
			if(loc >= 0)
			{
				glUniform2f(loc, m_KeyCos, m_KeySin);
			}
			loc = glGetUniformLocation(mProgramObject, "u_CbCr2Z");
			if(loc >= 0)
			{
				glUniform2f(loc, -m_KeySin, m_KeyCos);
			}
			loc = glGetUniformLocation(mProgramObject, "u_XZ2Cb");
			if(loc >= 0)
			{
				glUniform2f(loc, m_KeyCos, -m_KeySin);
			}
			loc = glGetUniformLocation(mProgramObject, "u_XZ2Cr");
			if(loc >= 0)
			{
				glUniform2f(loc, m_KeySin, m_KeyCos);
			}
			loc = glGetUniformLocation(mProgramObject, "u_Angle");
			if(loc >= 0)
			{
				glUniform1f(loc, m_Angle);
			}
			loc = glGetUniformLocation(mProgramObject, "u_Tangent");
			if(loc >= 0)
			{
				glUniform1f(loc, m_Tangent);
			}
			loc = glGetUniformLocation(mProgramObject, "u_CoTangent");
			if(loc >= 0)
			{
				glUniform1f(loc, m_CoTangent);
			}
			loc = glGetUniformLocation(mProgramObject, "u_KeyX");
			if(loc >= 0)
			{
				glUniform1f(loc, m_KeyX);
			}
			loc = glGetUniformLocation(mProgramObject, "u_YScale");
			if(loc >= 0)
			{
				glUniform1f(loc, m_YScale);
			}
			loc = glGetUniformLocation(mProgramObject, "u_DeNoise");
			if(loc >= 0)
			{
				glUniform1f(loc, m_DeNoise);
			}
			
			for(QuadRenderer shape : mGLShapeList)
			{
				shape.drawWithMatrix(mProgramObject, renderToFBO);
				GLRenderThread.checkGlError("draw shape:");
			}
			
			// Restore blend-mode
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			if(isEnableblend[0] <= 0)
			{
				glDisable(GL_BLEND);
			}
		}
    }

	@Override
	public void prepare(Map<String, Object> loader)
	{
		super.prepare(loader);

		// Chromakey's parameter
		{
            FloatParam paramRange = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Range_Name");
            m_Angle = paramRange.getValue();
			// The range setting is in degrees. A value of 30 becomes 0.5236 radians, giving a
			// tangent of 0.577 and a cotangent of 1.732. Zero or negative values are raised to
			// 0.01 radians, giving a tangent of about 0.0100 and a cotangent of about 100, so the
			// cotangent division never divides by zero.
			m_Angle *= (3.1415926f / 180f);
			m_Angle = Math.max(m_Angle, 0.01f); // Keep the angle above zero

            m_Tangent = (float)Math.tan(m_Angle);
			m_CoTangent = 1f / m_Tangent;

            FloatParam param = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_DeNoise_Name");
			m_DeNoise = param.getValue();

            ColorParam2 color =  (ColorParam2)mGLFX.getParameter("IDS_Vi_Param_fColor_Name");
            // Channels from 0 to 255 are scaled to 0 to 1 before the conversion.
            float R = color.getRed() / 255f;
            float G = color.getGreen() / 255f;
            float B = color.getBlue() / 255f;

            // rgb convert to ycbcr , but 0.5 > cr > -0.5
			m_KeyY  =  0.299f * R + 0.587f * G + 0.114f * B;
            m_KeyCb = -0.169f * R - 0.331f * G + 0.500f * B;
            m_KeyCr =  0.500f * R - 0.419f * G - 0.081f * B;

            // Distance of the key from the gray axis in the CbCr plane. A mid gray of (0.5, 0.5,
            // 0.5) gives Cb = Cr = 0 and so a distance of 0.
            m_KeyX = (float)Math.sqrt(m_KeyCb * m_KeyCb + m_KeyCr * m_KeyCr);

			// Green gives cos ≈ -0.620, sin ≈ -0.785 and a Y scale of about 1.10. For a near-gray
			// key, m_KeyCos and m_KeySin are set to the identity rotation.
			if(m_KeyX > 0.01f)
			{
				// The 0.01 bound keeps these divisions away from a near-zero length; the pair is
				// the unit direction of the key in the CbCr plane.
				m_KeyCos = m_KeyCb / m_KeyX;
				m_KeySin = m_KeyCr / m_KeyX;

				m_YScale = m_KeyY / m_KeyX;
			}
			else  // Just keying with u, v = 0
			{
				m_KeyCos = 1f;
				m_KeySin = 0f;

				// Without a usable length to divide by, the scale is Y itself.
				m_YScale = m_KeyY;
			}
        }
    }
}
