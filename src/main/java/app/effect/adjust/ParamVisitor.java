/*
 * Interface with one generic method that accepts any GlfxParam subtype.
 */
package app.effect.adjust;

import glfx.param.GlfxParam;

public interface ParamVisitor {
    public <T extends GlfxParam> void visitParam(T param);
}
