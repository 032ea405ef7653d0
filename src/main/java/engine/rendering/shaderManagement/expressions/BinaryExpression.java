/*
 * Holds one binary operation of the shader expression tree as two operand expressions and an
 * operator, all fixed at construction and read back through the getters.
 */
package engine.rendering.shaderManagement.expressions;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IRExpression;

public class BinaryExpression implements IRExpression {
	public enum BinaryOperator {
		ADDITION,
		SUBTRACTION,
		MULTIPLICATION,
		DIVISION,

		LOGICAL_AND,
		LOGICAL_OR,

		XOR
	}

	private final IExpression m_left, m_right;
	private final BinaryOperator m_operator;
	/**
	 * Parameters come in source order: left, then operator, then right. Either operand may be any
	 * IExpression.
	 */
	public BinaryExpression(IExpression left, BinaryOperator operator, IExpression right) {
		m_left = left;
		m_right = right;
		m_operator = operator;
	}


	public IExpression GetLeft() { return m_left; }
	public IExpression GetRight() { return m_right; }
	public BinaryOperator GetOperator() { return m_operator; }
}
