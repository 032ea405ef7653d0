/*
 * A model format reports from LoadFromFile whether the file was read, then converts the loaded
 * data with ToIndexedModel.
 */
package engine.rendering.meshLoading;

public interface ILoadableModel
{
	public boolean LoadFromFile(String fileName);

	public IndexedModel ToIndexedModel();
}
