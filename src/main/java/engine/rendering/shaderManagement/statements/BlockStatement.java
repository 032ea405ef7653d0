/*
 * Holds an ordered array of statements as one statement, and is the base that the for, if and
 * while statements extend to keep their bodies.
 */
package engine.rendering.shaderManagement.statements;

import engine.rendering.shaderManagement.IStatement;

public class BlockStatement implements IStatement {
	private final IStatement[] m_statements;
	public BlockStatement(IStatement[] statements) {
		m_statements = statements;
	}


	public IStatement[] GetStatements() { return m_statements; }
}
