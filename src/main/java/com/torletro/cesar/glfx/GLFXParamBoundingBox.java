/*
 * Holds four float edges of a box, each in its own one-element array, with getters, setters, a
 * copy constructor and a map round trip keyed by the field names. getGLSLHandler snapshots the
 * four values and uploads them together as one vec4 uniform; its progress hook does nothing, so
 * the box stays fixed while an effect runs.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamBoundingBox extends GLFXParameter {

	private static final String TAG = "GLFXParamBoundingBox";
	
	private float[] mBottom = {0.0f};
	private float[] mRight = {0.0f};
	private float[] mTop = {0.0f};
	private float[] mLeft = {0.0f};
	
	/**
	 * The arguments fill bottom, right, top and left in that order.
	 */
	public GLFXParamBoundingBox(float bl, float br, float tr, float tl){
    	mBottom[0] = bl;
    	mRight[0] = br;
    	mTop[0] = tr;
    	mLeft[0] = tl;
	}
        
	public GLFXParamBoundingBox(GLFXParamBoundingBox _source) {
		super(_source);
    	mBottom[0] = _source.mBottom[0];
    	mRight[0] = _source.mRight[0];
    	mTop[0] = _source.mTop[0];
    	mLeft[0] = _source.mLeft[0];
	}
	
	/**
	 * A null map only logs an error and leaves every edge at zero; otherwise each array from the
	 * map replaces its field directly, so the map and this object share them.
	 */
	public GLFXParamBoundingBox(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG,"GLFXParamBoundingBox(map): invalid input");
		}else {
		    mBottom = (float[])map.get("mBottom");
		    mRight = (float[])map.get("mRight");
		    mTop = (float[])map.get("mTop");
		    mLeft = (float[])map.get("mLeft");
		}
	}
	
	@Override
    public String getType() {
        return CLParameterType.BOUNDINGBOX.toString();
    }
    
    public void setBottom(float value){
    	mBottom[0] = value;
    }
    
    public void setRight(float value){
    	mRight[0] = value;
    }
    
    public void setTop(float value){
    	mTop[0] = value;
    }
    
    public void setLeft(float value){
    	mLeft[0] = value;
    }
    
    public float getBottom(){
    	return mBottom[0];
    }
    
    public float getRight(){
    	return mRight[0];
    }
    
    public float getTop(){
    	return mTop[0];
    }
    
    public float getLeft(){
    	return mLeft[0];
    }
    
	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			// Captured at creation; later setter calls do not reach this handler.
			float bottom = getBottom();
			float right = getRight();
			float top = getTop();	
			float left = getLeft();	
			
			@Override
			public void init(boolean flip) {
				
			}
	
			@Override
			public void doWork(int program) {
				int location = GLES20.glGetUniformLocation(program, mGLName);
				// Components go out as x=bottom, y=right, z=top, w=left, so shader code must read
				// them in that order.
				GLES20.glUniform4f(location, bottom, right, top, left);								
			}
	
			@Override
			public void setProgress(float percentage) {
				
			}

			@Override
			public void doRelease() {
				
			}
		};
	}
	
    private static final String PARAM_BOTTOM = "mBottom";
    private static final String PARAM_RIGHT = "mRight";
    private static final String PARAM_TOP = "mTop";
    private static final String PARAM_LEFT = "mLeft";
    
    @Override
	public GLFXParameter copy() {
		return new GLFXParamBoundingBox(this);
	}
	
	/**
	 * Keys match the names the map constructor reads, so this output can rebuild an equal box.
	 */
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
		
		map.put(PARAM_BOTTOM, mBottom);
		map.put(PARAM_RIGHT, mRight);
		map.put(PARAM_TOP, mTop);
		map.put(PARAM_LEFT, mLeft);
		
		return map;
	}
}
