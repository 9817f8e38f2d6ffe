/*
 * Stores an ARGB colour as four int channels, each in a one-element array, with getters, setters,
 * a copy constructor and a map round trip. The GLSL handler turns the channels into 0 to 1 floats,
 * uploads them as a vec4 in red, green, blue, alpha order, and can scale all four by an animation
 * progress unless the progress mode is NONE. The handler keeps its own copies, so editing the
 * parameter afterwards leaves an existing handler unchanged.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamColor extends GLFXParameter {
	
	private static final String TAG = "GLFXParamFloat";
	

    private int[] mAlpha = new int[]{0};
    private int[] mRed = new int[]{0};
    private int[] mGreen = new int[]{0};
    private int[] mBlue = new int[]{0};

    /**
     * Arguments come alpha first, while the uniform sends alpha last.
     */
    public GLFXParamColor(int alpha, int red, int green, int blue) {
    	mAlpha[0] = alpha;
    	mRed[0] = red;
    	mGreen[0] = green;
    	mBlue[0] = blue;
    }
        
	public GLFXParamColor(GLFXParamColor _source) {
		super(_source);
		mAlpha[0] = _source.mAlpha[0]; 
        mRed[0] = _source.mRed[0]; 
        mGreen[0] = _source.mGreen[0]; 
        mBlue[0] = _source.mBlue[0]; 
	}
	
	/**
	 * With a null map the channels stay zero; otherwise the map's arrays are stored directly.
	 */
	public GLFXParamColor(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG,"GLFXParamColor(map): invalid input");
		}else {
		    mAlpha = (int[])map.get("mAlpha");
		    mRed = (int[])map.get("mRed");
		    mGreen = (int[])map.get("mGreen");
		    mBlue = (int[])map.get("mBlue");
		}
	}
	
	@Override
    public String getType() {
        return CLParameterType.COLOR.toString();
    }
    
    public void setAlpha(int value){
    	mAlpha[0] = value;
    }
    
    public void setRed(int value){
    	mRed[0] = value;
    }
    
    public void setGreen(int value){
    	mGreen[0] = value;
    }
    
    public void setBlue(int value){
    	mBlue[0] = value;
    }

    public int getAlpha(){
    	return mAlpha[0];
    }
    
    public int getRed(){
    	return mRed[0];
    }
    
    public int getGreen(){
    	return mGreen[0];
    }
    
    public int getBlue(){
    	return mBlue[0];
    }
    
	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			// Channels are divided by 255, so 255 maps to 1.0 and 128 to about 0.502; values
			// outside 0 to 255 are not clamped.
			float alpha = (float)getAlpha()/255.0f;
			float red = (float)getRed()/255.0f;
			float green = (float)getGreen()/255.0f;
			float blue = (float)getBlue()/255.0f;
			// Kept unchanged so each setProgress call scales from the original colour rather than
			// compounding earlier scalings.
			private final float baseAlpha = alpha;
			private final float baseRed = red;
			private final float baseGreen = green;
			private final float baseBlue = blue;

			@Override
			public void init(boolean flip) {
				
			}
	
			@Override
			public void doWork(int program) {
				int location = GLES20.glGetUniformLocation(program, mGLName);
				// The order here is red, green, blue, alpha.
				GLES20.glUniform4f(location, red, green, blue, alpha);
			}
	
			@Override
			public void setProgress(float percentage) {
				// Skipped when the progress mode is NONE. Otherwise each call scales the values
				// captured when the handler was made, so a call with 0.5 leaves half of the
				// colour, alpha included.
				if(!getProgressMode().equals(Interpolation.NONE.toString())) {
					
					Log.d(TAG,"setProgress: progress="+percentage);
					
					alpha = baseAlpha * percentage;
					red = baseRed * percentage;
					green = baseGreen * percentage;
					blue = baseBlue * percentage;
				}

			}

			@Override
			public void doRelease() {
				
			}
		};
			
	}
	
    private static final String PARAM_ALPHA = "mAlpha";
    private static final String PARAM_RED = "mRed";
    private static final String PARAM_GREEN = "mGreen";
    private static final String PARAM_BLUE = "mBlue";
	
    @Override
	public GLFXParameter copy() {
		return new GLFXParamColor(this);
	}
	
	/**
	 * Keys are the same strings the map constructor reads back.
	 */
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
		
		map.put(PARAM_ALPHA, mAlpha);
		map.put(PARAM_RED, mRed);
		map.put(PARAM_GREEN, mGreen);
		map.put(PARAM_BLUE, mBlue);
		
		return map;
	}
}
