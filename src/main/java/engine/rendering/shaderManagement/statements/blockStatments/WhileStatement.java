/*
 * Models a while loop as a condition expression plus a body held in the inherited statement array.
 */
package engine.rendering.shaderManagement.statements.blockStatments;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IStatement;
import engine.rendering.shaderManagement.statements.BlockStatement;

public class WhileStatement extends BlockStatement {
	private final IExpression m_condition;
	/**
	 * The body array goes to BlockStatement, so GetStatements returns it, while GetCondition
	 * returns the loop test.
	 */
	public WhileStatement(IExpression condition, IStatement[] statements) {
		super(statements);
		m_condition = condition;
	}


	public IExpression GetCondition() { return m_condition; }
}
