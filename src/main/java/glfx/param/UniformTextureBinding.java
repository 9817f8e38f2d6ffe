package glfx.param;

/**
 * Holds the name of the shader uniform that a subclass looks up and binds its resource to.
 */
public abstract class UniformTextureBinding {

	public String uniformName;

	public UniformTextureBinding(String uniformName_) {
		
		uniformName = uniformName_;
	}
	
	/**
	 * Release the resource, if that's the case.
	 */
	public abstract void release();

	/**
	 * Bind the resource to the uniform of the given program.
	 */
	public abstract void bindToProgram(int programHandle);

	/**
	 * @param async Whether the upload is left to the worker task instead of waiting on this thread.
	 */
	public abstract void createTexture(boolean async);

	/**
	 * Reset the binding.
	 */
	public abstract void reset();
}
