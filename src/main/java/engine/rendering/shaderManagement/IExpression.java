package engine.rendering.shaderManagement;

/**
 * General interface used to represent expressions.
 */
public interface IExpression
{
}
