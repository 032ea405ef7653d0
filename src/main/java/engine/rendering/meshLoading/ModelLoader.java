/*
 * Picks a model reader by file extension and runs it. AddModelFormat creates one instance of the
 * reader class and stores it under the upper-cased extension. LoadModel looks that instance up,
 * loads the file with it and converts the result, so one reader object is reused for every file of
 * its format.
 */
package engine.rendering.meshLoading;

import jamJar.core.dataStructures.maps.HashMap;

public class ModelLoader
{
	public static final HashMap<String, ILoadableModel> s_formats;

	static
	{
		s_formats = new HashMap<>();
	}


	public static void AddModelFormat(String extension, Class<? extends ILoadableModel> modelType)
	{
		try
		{
			// Needs an accessible no-argument constructor; if creation fails, the stack trace is
			// printed and the format stays unregistered.
			ModelLoader.s_formats.Place(extension.toUpperCase(), modelType.newInstance());
		}
		catch(InstantiationException|IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	public static IndexedModel LoadModel(String fileName)
	{
		// Takes the text after the last dot, e.g. "models/cube.obj" gives "obj", looked up as
		// "OBJ"; a name without a dot is used whole.
		String        extension  = fileName.substring(fileName.lastIndexOf(".") + 1);
		ILoadableModel foundModel = ModelLoader.s_formats.Get(extension.toUpperCase());

		if(foundModel == null) throw new UnsupportedFormatException();
		if(!foundModel.LoadFromFile(fileName)) throw new FileNotValidException();

		return foundModel.ToIndexedModel();
	}



	private static class UnsupportedFormatException extends RuntimeException
	{
		public UnsupportedFormatException()
		{

		}

		public UnsupportedFormatException(String message)
		{
			super(message);
		}
	}

	private static class FileNotValidException extends RuntimeException
	{
		public FileNotValidException()
		{

		}

		public FileNotValidException(String message)
		{
			super(message);
		}
	}
}
