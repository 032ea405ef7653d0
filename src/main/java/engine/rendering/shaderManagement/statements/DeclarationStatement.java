/*
 * Declares a named shader variable whose type is given as a Java Class object, both fixed at
 * construction.
 */
package engine.rendering.shaderManagement.statements;

import engine.rendering.shaderManagement.IStatement;

public class DeclarationStatement implements IStatement {
	private final Class<?> m_type;
	private final String m_name;

	public DeclarationStatement(Class<?> type, String name) {
		m_type = type;
		m_name = name;
	}


	public Class<?> GetType() { return m_type; }
	public String GetName() { return m_name; }
}
