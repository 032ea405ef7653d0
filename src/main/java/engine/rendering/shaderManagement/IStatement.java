/*
 * Marker type for shader statements, such as those a FunctionSyntax holds.
 */
package engine.rendering.shaderManagement;

public interface IStatement
{
}
