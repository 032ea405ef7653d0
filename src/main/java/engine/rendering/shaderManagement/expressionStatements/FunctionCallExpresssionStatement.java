/*
 * Call node that names a function by string and holds its argument expressions in call order. It
 * can serve as a standalone statement or as an expression.
 */
package engine.rendering.shaderManagement.expressionStatements;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IExpressionStatement;

public class FunctionCallExpresssionStatement implements IExpressionStatement
{
	private final String m_functionName;
	private final IExpression[] m_arguments;

	/**
	 * Called with no arguments, the varargs array is empty, not null.
	 */
	public FunctionCallExpresssionStatement(String functionName, IExpression... arguments)
	{
		m_functionName = functionName;
		m_arguments = arguments;
	}

	public String GetFunctionName()
	{
		return m_functionName;
	}

	public IExpression[] GetArguments()
	{
		return m_arguments;
	}
}
