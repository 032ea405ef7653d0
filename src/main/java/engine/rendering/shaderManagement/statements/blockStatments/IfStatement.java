/*
 * Models an if statement as a condition with a body, linked through m_next to an optional chain of
 * ElseIfStatement branches that may end in an ElseStatement.
 */
package engine.rendering.shaderManagement.statements.blockStatments;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IStatement;
import engine.rendering.shaderManagement.statements.BlockStatement;

public class IfStatement extends BlockStatement {
	private final IExpression m_condition;
	private final ElseIfStatement m_next;
	public IfStatement(IExpression condition, IStatement[] statements, ElseIfStatement next) {
		super(statements);
		m_condition = condition;
		m_next = next;
	}


	/**
	 * Returns the condition; on an ElseStatement this is null.
	 */
	public IExpression GetExpression() { return m_condition; }
	public ElseIfStatement GetNext() { return m_next; }
}
