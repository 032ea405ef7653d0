/*
 * Names a variable in the shader expression tree; it implements ILExpression and keeps only the
 * name string.
 */
package engine.rendering.shaderManagement.expressions;

import engine.rendering.shaderManagement.ILExpression;

public class VariableExpression implements ILExpression {
	private final String m_name;
	public VariableExpression(String name) {
		m_name = name;
	}


	public String GetName() { return m_name; }
}
