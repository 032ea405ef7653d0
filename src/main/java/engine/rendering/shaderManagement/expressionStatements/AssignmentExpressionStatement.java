/*
 * Assignment node that pairs a left-hand target with a right-hand expression and an operator. As
 * an expression statement, it can stand alone in a FunctionSyntax body or be used where an
 * IRExpression is expected.
 */
package engine.rendering.shaderManagement.expressionStatements;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IExpressionStatement;
import engine.rendering.shaderManagement.ILExpression;

public class AssignmentExpressionStatement implements IExpressionStatement
{
	private final ILExpression m_left;
	private final IExpression m_right;
	private final AssignmentOperator m_operator;

	public AssignmentExpressionStatement(ILExpression left, AssignmentOperator operator, IExpression right)
	{
		m_left = left;
		m_right = right;
		m_operator = operator;
	}

	public ILExpression GetLeft()
	{
		return m_left;
	}

	public IExpression GetRight()
	{
		return m_right;
	}

	public AssignmentOperator GetOperator()
	{
		return m_operator;
	}

	public enum AssignmentOperator
	{
		COPY,
		ADDITION,
		SUNTRACTION,
		MULTIPLICATION,
		DIVISION
	}
}
