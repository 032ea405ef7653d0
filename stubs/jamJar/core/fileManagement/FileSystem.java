// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.fileManagement;

public class FileSystem
{
	/** True for an existing file or directory. */
	public static boolean PathExists(String p_path)
	{
		return new java.io.File(p_path).exists();
	}
}
