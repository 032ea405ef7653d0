package engine.rendering.shaderManagement;

/**
 * Interface for the expressions that stand before the assignment operator.
 */
public interface ILExpression extends IExpression
{
}
