package engine.rendering.shaderManagement;

/**
 * Interface for the expressions that have to produce a value.
 */
public interface IRExpression extends IExpression
{
}
