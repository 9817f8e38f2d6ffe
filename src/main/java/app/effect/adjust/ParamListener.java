/*
 * Single-method callback interface that receives a GlfxParam.
 */
package app.effect.adjust;

import glfx.param.GlfxParam;

public interface ParamListener {
    public void onParamChanged(GlfxParam param);
}
