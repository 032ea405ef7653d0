/*
 * Holds the single expression a shader return statement yields, stored as given and exposed
 * through GetExpression.
 */
package engine.rendering.shaderManagement.statements;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IStatement;

public class ReturnStatement implements IStatement {
	private final IExpression m_expression;
	public ReturnStatement(IExpression expression) {
		m_expression = expression;
	}


	public IExpression GetExpression() { return m_expression; }
}
