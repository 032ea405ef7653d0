/*
 * Makes one else-if link of an if chain by reusing IfStatement's condition, body and next link, so
 * each branch points to the following ElseIfStatement.
 */
package engine.rendering.shaderManagement.statements.blockStatments;

import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IStatement;

public class ElseIfStatement extends IfStatement {
	public ElseIfStatement(IExpression condition, IStatement[] statements, ElseIfStatement next) {
		super(condition, statements, next);
	}
}
