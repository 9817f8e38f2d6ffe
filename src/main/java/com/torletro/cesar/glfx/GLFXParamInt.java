/*
 * Holds an integer effect value in a one-element array with a fixed range and offset, a copy
 * constructor and a map round trip. The handler sends the value with glUniform1i and, unless the
 * progress mode is NONE, recomputes it as offset plus range times progress.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamInt extends GLFXParameter {
	
	private static final String TAG = "GLFXParamInt";

    private int[] mValue = new int[]{0};
    /**
     * Final, so they are set only in a constructor; there are no setters.
     */
    private final int mRange;
    private final int mOffset;

    public GLFXParamInt(int range, int offset, int value) {
    	mRange = range;
    	mOffset = offset;
    	setValue(value);
    }
        
	public GLFXParamInt(GLFXParamInt _source) {
		super(_source);
    	mRange = _source.mRange;
    	mOffset = _source.mOffset;
    	mValue[0] = _source.mValue[0];
	}
	
	/**
	 * A null map falls back to range 1, offset 0 and value 0. Otherwise range and offset are
	 * unboxed from Integer entries, so a missing key throws NullPointerException.
	 */
	public GLFXParamInt(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG,"GLFXParamInt(map): invalid input");
			mRange = 1;
	    	mOffset = 0;
	    	mValue[0] = 0;
		}else {
		    mRange = (Integer)map.get("mRange");
		    mOffset = (Integer)map.get("mOffset");
		    mValue = (int[])map.get("mValue");
		}
	}
	
	@Override
    public String getType() {
        return CLParameterType.INT.toString();
    }
    
    public void setValue(int value){
    	mValue[0] = value;
    }
    
    public int getValue(){
    	return mValue[0];
    }

    public int getRange() {
    	return mRange;
    }
    
    public int getOffset() {
    	return mOffset;
    }
    
	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			int value = getValue();
			int range = getRange();
			int offset = getOffset();

			@Override
			public void init(boolean flip) {
				
			}

			@Override
			public void doWork(int program) {
				int location = GLES20.glGetUniformLocation(program, mGLName);
				GLES20.glUniform1i(location, value);
			}

			@Override
			public void setProgress(float percentage) {
				if(! getProgressMode().equals(Interpolation.NONE.toString())) {
					// The cast truncates toward zero: range 10, offset 0 and progress 0.55 give
					// 5.5, sent as 5; offset -3, range 1 and progress 0.5 give -2.5, sent as -2.
					value = (int)(offset + range*percentage);
				}
			}

			@Override
			public void doRelease() {
				
			}
		};
			
	}
	
    private static final String PARAM_RANGE = "mRange";
    private static final String PARAM_OFFSET = "mOffset";
    private static final String PARAM_VALUE = "mValue";
	
    @Override
	public GLFXParameter copy() {
		return new GLFXParamInt(this);
	}
	
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
		
		// Autoboxed to Integer, matching the casts in the map constructor.
		map.put(PARAM_RANGE, mRange);
		map.put(PARAM_OFFSET, mOffset);
		map.put(PARAM_VALUE, mValue);
		
		return map;
	}

}
