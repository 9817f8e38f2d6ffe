/*
 * Holds a float effect value plus a range and offset, copies it and round-trips it through a map.
 * Its GLSL handler uploads the value as a float uniform and, unless the progress mode is NONE,
 * replaces it with range times progress plus offset, so progress 0 to 1 sweeps from offset to
 * offset plus range.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamFloat extends GLFXParameter {
	
	private static final String TAG = "GLFXParamFloat";
	
    private float[] mValue = new float[]{0.0f};
    private float mRange;
    private float mOffset;

    public GLFXParamFloat(float range, float offset, float value) {
    	setValue(value);
    	mRange = range;
    	mOffset = offset;
    }
        
	public GLFXParamFloat(GLFXParamFloat _source) {
		super(_source);
		mRange = _source.mRange;
        mOffset = _source.mOffset;
    	mValue[0] = _source.mValue[0];
	}
	
	/**
	 * A null map logs an error and falls back to range 1, offset 0 and value 0. Otherwise range
	 * and offset are unboxed from Float entries, so both keys must be present, and the value array
	 * is taken from the map directly.
	 */
	public GLFXParamFloat(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG,"GLFXParamFloat(map): invalid input");
			mRange = 1.0f;
	        mOffset = 0.0f;
	    	mValue[0] = 0.0f;
		}else {
		    mRange = (Float)map.get("mRange");
		    mOffset = (Float)map.get("mOffset");
		    mValue = (float[])map.get("mValue");
		}
	}
	
	@Override
    public String getType() {
        return CLParameterType.FLOAT.toString();
    }
    
    public void setValue(float value){
    	mValue[0] = value;
    }
    
    public float getValue(){
    	return mValue[0];
    }
    
    public float getRange() {
    	return mRange;
    }
    
    public float getOffset() {
    	return mOffset;
    }

	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			// All three are snapshots; setRange, setOffset or setValue on the parameter do not
			// change a handler already made.
			float value = getValue();
			float range = getRange();
			float offset = getOffset();
			
			@Override
			public void init(boolean flip) {
				
			}

			@Override
			public void doWork(int program) {
				int location = GLES20.glGetUniformLocation(program, mGLName);
				GLES20.glUniform1f(location, value);   					
			}

			@Override
			public void setProgress(float percentage) {
				if(! getProgressMode().equals(Interpolation.NONE.toString())) {
					// E.g. range 2, offset -1 and progress 0.25 give -0.5; the result replaces the
					// starting value rather than adding to it.
					value = range*percentage + offset;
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
		return new GLFXParamFloat(this);
	}
	
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
		
		// Range and offset are autoboxed to Float, the type the map constructor casts back to.
		map.put(PARAM_RANGE, mRange);
		map.put(PARAM_OFFSET, mOffset);
		map.put(PARAM_VALUE, mValue);
		
		return map;
	}

	/**
	 * Set the offset of the float param.
	 * @param _offset the new offset you want to set.
	 */
	public void setOffset(float _offset) {
		mOffset = _offset;
	}
	
	/**
	 * Set the range of the float param.
	 * @param _range the new range you want to set.
	 */
	public void setRange(float _range) {
		mRange = _range;
	}
	
}
