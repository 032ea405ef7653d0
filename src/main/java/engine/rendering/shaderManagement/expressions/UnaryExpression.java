/*
 * Pairs one operand expression with a unary operator to form an immutable node of the shader
 * expression tree.
 */
package engine.rendering.shaderManagement.expressions;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IRExpression;

public class UnaryExpression implements IRExpression {
	/**
	 * Increment and decrement each have separate PRE_ and POST_ constants, so the operator itself
	 * records which side of the operand it applies on.
	 */
	public enum UnaryOperator {
		NOT,

		POSITIVE,
		NEGATIVE,

		PRE_INCREMENT,
		PRE_DECREMENT,

		POST_INCREMENT,
		POST_DECREMENT
	}


	private final IExpression m_value;
	private final UnaryOperator m_operator;
	public UnaryExpression(IExpression value, UnaryOperator operator) {
		m_value = value;
		m_operator = operator;
	}



	public IExpression GetValue() { return m_value; }
	public UnaryOperator GetOperator() { return m_operator; }
}
