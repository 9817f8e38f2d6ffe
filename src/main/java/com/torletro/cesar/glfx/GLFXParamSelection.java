/*
 * Keeps a list of string choices and the chosen index, clamped into the list, and round-trips both
 * through a map. The handler uploads the index as an int uniform and, unless the progress mode is
 * NONE, maps progress onto the index range so an effect can step through the choices. The index
 * lives in a one-element array, while the list array is shared with copies rather than duplicated.
 */
package com.torletro.cesar.glfx;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Map;

public class GLFXParamSelection extends GLFXParameter {
	
	private static final String TAG = "GLFXParamSelection";

    int[] mSelection = new int[]{0};
    final String[] mSelectionList;

    /**
     * The list must be assigned before setSelection, which reads its length to clamp; e.g. index 7
     * with a three-entry list stores 2, and -1 stores 0.
     */
    public GLFXParamSelection(int selection, String[] selectionList) {
    	mSelectionList = selectionList;
    	setSelection(selection);
    }
        
	public GLFXParamSelection(GLFXParamSelection _source) {
		super(_source);
        mSelectionList = _source.mSelectionList;
        mSelection[0] = _source.mSelection[0];
	}
	
	/**
	 * A null map falls back to a one-entry list holding an empty string with index 0. Otherwise
	 * both arrays are taken from the map without the clamping setSelection applies.
	 */
	public GLFXParamSelection(Map<String,Object> map) {
		super(map);
		if(map == null) {
			Log.e(TAG,"GLFXParamSelection(map): invalid input");
			mSelectionList = new String[]{""};
	        mSelection[0] = 0;
		}else {
		    mSelection = (int[])map.get("mSelection");
		    mSelectionList = (String[])map.get("mSelectionList");
		}
	}
	
	@Override
    public String getType() {
        // Uses name(), where the other parameters call toString().
        return CLParameterType.SELECTION.name();
    }
    
    public void setSelection(int index){
    	// Clamp to the last valid index of the list
    	if(index >= mSelectionList.length)	mSelection[0] = Math.max(mSelectionList.length - 1, 0);
    	else if(index < 0)	mSelection[0] = 0;
    	else mSelection[0] = index;
    }
    
    /**
     * Relies on setSelection having kept the index within the list.
     */
    public String getSelection(){
    	
    	return mSelectionList[mSelection[0]];
    }
    
    public int getIndex() {
    	return mSelection[0];
    }
    
    public String[] getAllDirections() {
    	return mSelectionList;
    }
    
	@Override
	public GLSLHandler getGLSLHandler() {
		return new GLSLHandler(getGLName())
		{
			// Read from the field at creation, so later setSelection calls do not affect this
			// handler; maxValue is zero for an empty list.
			int value = mSelection[0];
			int maxValue = Math.max(mSelectionList.length - 1, 0);
			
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
					// The range is 0 to the last index of the list inclusive, so progress 1.0
					// gives the last index: with three entries, 0.5 gives 1 and 1.0
					// gives 2.
					int newValue = Math.round(maxValue * percentage);
					// Bounds progress outside 0 to 1: with maxValue 2, progress 1.5 rounds to 3
					// and becomes 2, and -0.4 rounds to -1 and becomes 0.
					if(newValue > maxValue)	value =  maxValue;
					else if (newValue < 0)	value =  0;
					else value = newValue;
				}
			}

			@Override
			public void doRelease() {
				
			}
		};
	}
	
    private static final String PARAM_SELECTION = "mSelection";
    private static final String PARAM_SELECTION_LIST = "mSelectionList";
	
    @Override
	public GLFXParameter copy() {
		return new GLFXParamSelection(this);
	}
	
	@Override 
	public Map<String,Object> toMap() {
		Map<String, Object> map = super.toMap();
	
		// The index array is cloned, so later changes to this object do not alter the map, while
		// the list array is shared.
		map.put(PARAM_SELECTION, mSelection.clone());
		map.put(PARAM_SELECTION_LIST, mSelectionList);
		
		return map;
	}

}
