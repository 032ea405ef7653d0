/*
 * Models a for loop: the body goes into the inherited statement array, alongside an initial
 * statement, a condition expression and an increment statement.
 */
package engine.rendering.shaderManagement.statements.blockStatments;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IStatement;
import engine.rendering.shaderManagement.statements.BlockStatement;

public class ForStatement extends BlockStatement {
	private final IStatement m_beginStatement;
	private final IExpression m_endCondition;
	private final IStatement m_incrementStatement;

	/**
	 * Arguments follow the order of a for header (begin, condition, increment), with the body
	 * array last; the body is handed to the BlockStatement constructor.
	 */
	public ForStatement(IStatement beginStatement, IExpression endCondition, IStatement incrementStatement, IStatement[] statements) {
		super(statements);
		m_beginStatement = beginStatement;
		m_endCondition = endCondition;
		m_incrementStatement = incrementStatement;
	}


	public IStatement GetBeginStatement() { return m_beginStatement; }
	public IExpression GetEndCondition() { return m_endCondition; }
	public IStatement GetIncrementStatement() { return m_incrementStatement; }
}
