/*
 * Wraps one boolean effect parameter held in a one-element array, copies it and serialises it to a
 * map under "mFlag", and builds a GLSL handler that uploads it as a float uniform. The handler
 * reads the flag once when it is made, so later setValue calls only reach handlers created
 * afterwards.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamBool extends GLFXParameter {
	
	private static final String TAG = "GLFXParamBool";
	
    private boolean[] mFlag = new boolean[]{false};

    public GLFXParamBool(boolean _flag) {
    	mFlag[0] = _flag;
    }
    
	public GLFXParamBool(GLFXParamBool _source) {
		super(_source);
		mFlag[0] = _source.mFlag[0];
	}
	
	/**
	 * With a null map only an error is logged and the flag stays false; otherwise the array from
	 * the map is stored as is, so this object and the map share it.
	 */
	public GLFXParamBool(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG, "GLFXParamBool(map): invalid input");
		}else {
		    mFlag = (boolean[])map.get("mFlag");
		}
	}
    
    @Override
    public String getType() {
        return CLParameterType.BOOLEAN.toString();
    }
    
    public boolean getValue() {
    	return mFlag[0];
    }
    
    public void setValue(boolean _flag) {
    	mFlag[0] = _flag;
    }
    
	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			// The flag becomes 1.0 or 0.0 because it is sent with glUniform1f.
			float value = getValue() ? 1.0f : 0.0f;
			
			@Override
			public void init(boolean flip) {
				
			}

			@Override
			public void doWork(int program) {
				// The uniform location is looked up on every call, so the same handler works with
				// whichever program is passed in.
				int location = GLES20.glGetUniformLocation(program, mGLName);
				GLES20.glUniform1f(location, value);   					
			}

			@Override
			public void setProgress(float percentage) {
				
			}

			@Override
			public void doRelease() {
				
			}
		};
	}
	
    
    
    private static final String PARAM_FLAG = "mFlag";
    
    @Override
	public GLFXParameter copy() {
		return new GLFXParamBool(this);
	}
	
	/**
	 * The flag array itself goes into the map, not a copy.
	 */
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
		
		map.put(PARAM_FLAG, mFlag);
		return map;
	}

}
