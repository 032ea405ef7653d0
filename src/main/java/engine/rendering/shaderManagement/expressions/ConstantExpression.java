/*
 * Wraps a single constant of any Java type as a leaf of the shader expression tree, set once and
 * returned unchanged by GetValue.
 */
package engine.rendering.shaderManagement.expressions;

import engine.rendering.shaderManagement.IRExpression;

public class ConstantExpression implements IRExpression {
	private final Object m_value;
	public ConstantExpression(Object value) {
		m_value = value;
	}


	public Object GetValue() { return m_value; }
}
