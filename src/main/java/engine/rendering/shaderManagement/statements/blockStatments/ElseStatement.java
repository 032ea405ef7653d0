/*
 * Ends an if chain as an else-if with a null condition and no next link.
 */
package engine.rendering.shaderManagement.statements.blockStatments;

import engine.rendering.shaderManagement.IStatement;

public class ElseStatement extends ElseIfStatement {
	public ElseStatement(IStatement[] statements) {
		super(null, statements, null);
	}
}
