package engine.rendering.shaderManagement;

/**
 * Used to mark expressions that can be treated as statements. They do not have to have a return value.
 */
public interface IExpressionStatement extends IRExpression, IStatement
{
}
