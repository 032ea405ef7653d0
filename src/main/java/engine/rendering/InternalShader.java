/*
 * Abstract contract for binding a shader and for setting named, typed uniforms.
 */
package engine.rendering;

public abstract class InternalShader {

	public abstract void SetUniform(String uniformName, Class<?> type, Object value);

	public abstract void Bind();

}
