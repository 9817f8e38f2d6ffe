/*
 * Holds an x/y pair, each in a one-element array, with getters, setters, a copy constructor and a
 * map round trip under "mX" and "mY". The handler snapshots both coordinates and uploads them as a
 * vec2; it ignores progress, so the position stays fixed while an effect runs.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamPosition extends GLFXParameter {

	private static final String TAG = "GLFXParamPosition";
	
	private float[] mX = {0.0f};
	private float[] mY = {0.0f};
	
	public GLFXParamPosition(float _x, float _y){
        mX[0] = _x;
        mY[0] = _y;	
	}
        
	public GLFXParamPosition(GLFXParamPosition _source) {
		super(_source);
		mX[0] = _source.mX[0];
        mY[0] = _source.mY[0];
	}
	
	/**
	 * A null map leaves both coordinates at zero; otherwise the arrays from the map are stored
	 * directly.
	 */
	public GLFXParamPosition(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG,"GLFXParamPosition(map): invalid input");
		}else {
		    mX = (float[])map.get("mX");
		    mY = (float[])map.get("mY");
		}
	}
	
	@Override
    public String getType() {
        return CLParameterType.POSITION.toString();
    }
    
    public void setX(float value){
    	mX[0] = value;
    }
    
    public void setY(float value){
    	mY[0] = value;
    }
    
    public float getX(){
    	return mX[0];
    }
    
    public float getY(){
    	return mY[0];
    }
	
	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			// Read once here; moving the parameter later needs a new handler.
			float x = getX();
			float y = getY();	
			
			@Override
			public void init(boolean flip) {
				
			}
	
			@Override
			public void doWork(int program) {
				int location = GLES20.glGetUniformLocation(program, mGLName);
				GLES20.glUniform2f(location, x, y);								
			}
	
			@Override
			public void setProgress(float percentage) {
				
			}

			@Override
			public void doRelease() {
				
			}
		};
	}
	
    private static final String PARAM_X = "mX";
    private static final String PARAM_Y = "mY";
    
    @Override
	public GLFXParameter copy() {
		return new GLFXParamPosition(this);
	}
	
	/**
	 * Both arrays go into the map uncopied, so edits to this object show through the map.
	 */
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
		
		map.put(PARAM_X, mX);
		map.put(PARAM_Y, mY);
		
		return map;
	}

}
