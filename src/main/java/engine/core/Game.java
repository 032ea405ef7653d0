package engine.core;

import engine.audio.AudioDevice;
import engine.ecs.EmptyScene;
import engine.ecs.Scene;
import engine.rendering.RenderDevice;

import jamJar.core.Console;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector2f;

/**
 * Runs the logic of a game.
 * Can handle multiple scenes, which the game can switch between.
 */
public abstract class Game
{
	/**
	 * Exception for a scene which doesn't exist.
	 */
	private static class SceneNotFoundException extends RuntimeException
	{
		public SceneNotFoundException()
		{
			super();
		}

		public SceneNotFoundException( String p_msg )
		{
			super(p_msg);
		}
	}

	/**
	 * The application to run the game with.
	 */
	private final Application m_application;
	/**
	 * All the game's scenes.
	 */
	private final HashMap<Class<? extends Scene>, Scene> m_scenes;
	/**
	 * The currently active scene.
	 */
	private Scene m_currScene;
	/**
	 * Whether this game is currently exiting.
	 */
	private boolean m_isExiting;

	/**
	 * Initializes the game.
	 * @param p_displayDevice The display device to use.
	 * @param p_frameRate The frame rate to run the game with.
	 */
	public Game( DisplayDevice p_displayDevice , double p_frameRate)
	{
		// Creating the application does not start it. Start does that.
		m_application = new Application( p_displayDevice , p_frameRate );
		m_scenes = new HashMap<>();
		// An empty scene stands in so that Update and Render have a target before any ChangeScene.
		m_currScene = new EmptyScene();
		m_currScene.SetGame( this );
		m_isExiting = false;
	}

	/**
	 * Event called when game starts.
	 */
	protected abstract void OnGameStart();
	/**
	 * Event called when game updates.
	 */
	protected abstract void OnGameUpdate();
	/**
	 * Event called when game exits.
	 */
	protected abstract void OnGameExit();

	/**
	 * Starts the game.
	 */
	public void Start()
	{
		OnGameStart();
		// Blocks for the life of the loop, so OnGameStart always runs before the first update.
		m_application.Start( this );
	}

	/**
	 * Exits the game.
	 */
	public void Exit()
	{
		// The window-closed check can call Exit on every update tick. This guard makes the scene
		// exit and OnGameExit run only once.
		if ( m_isExiting )
			return;
		
		m_isExiting = true;

		m_currScene.Exit();
		OnGameExit();
		m_application.Exit();
	}
	
	/**
	 * Updates the game.
	 */
	public void Update(float p_delta)
	{
		m_currScene.Update( m_application.GetDisplayDevice() , m_application.GetInputDevice() , p_delta );
		OnGameUpdate();
	}
	
	/**
	 * Renders the game.
	 */
	public void Render()
	{
		m_currScene.Render( m_application.GetDisplayDevice() , m_application.GetRenderDevice() );
	}

	/**
	 * @param p_sceneType The scene type to switch to.
	 */
	@SuppressWarnings( "unchecked" )
	public void ChangeScene( Class<? extends Scene> p_sceneType)
	{
		try
		{
			// Scenes are cached by class, so returning to a scene resumes the same instance.
			Scene l_foundScene = m_scenes.Get( p_sceneType );

			// If scene isn't already initialized, create it.
			if (l_foundScene == null)
			{
				// Needs an accessible no-argument constructor. Otherwise the catch below reports
				// the error and exits the game.
				l_foundScene = p_sceneType.newInstance();
				m_scenes.Place( p_sceneType , l_foundScene );
			}

			m_currScene = l_foundScene;
			m_currScene.SetGame( this );
		}
		catch ( InstantiationException | IllegalAccessException l_e )
		{
			Console.PrintError( "Failed to create scene." );
			l_e.printStackTrace();
			Exit();
		}
	}

	/**
	 * Resets a scene.
	 * @param p_sceneType The scene to reset.
	 */
	public void ResetScene( Class<? extends Scene> p_sceneType )
	{
		// Only scenes already created can be reset. Unknown types are ignored.
		if ( !m_scenes.ContainsKey( p_sceneType ) )
			return;

		try
		{
			Scene newScene = p_sceneType.newInstance();
			// If this type is the current scene, the running instance continues until ChangeScene
			// is called for it again. That call also runs SetGame on the new instance.
			m_scenes.Place( p_sceneType , newScene );
		}
		catch ( InstantiationException | IllegalAccessException l_e )
		{
			l_e.printStackTrace();
		}
	}

	private DisplayDevice GetDisplayDevice()
	{
		return m_application.GetDisplayDevice();
	}

	public RenderDevice GetRenderDevice()
	{
		return m_application.GetRenderDevice();
	}

	public AudioDevice GetAudioDevice()
	{
		return m_application.GetAudioDevice();
	}

	public int GraphicsWidth()
	{
		return GetDisplayDevice().GetWidth();
	}

	public int GraphicsHeight()
	{
		return GetDisplayDevice().GetHeight();
	}

	public float GraphicsAspectRatio()
	{
		return GetDisplayDevice().GetAspectRatio();
	}

	public boolean GraphicsIsFullScreen()
	{
		return GetDisplayDevice().IsFullScreen();
	}

	public void SetGraphicsMode( DisplayDevice.GraphicsMode p_graphicsMode , boolean p_fullScreen )
	{
		GetDisplayDevice().SetGraphicsMode( p_graphicsMode , p_fullScreen );
	}

	public DisplayDevice.GraphicsMode GetSelectedGraphicsMode()
	{
		return GetDisplayDevice().GetSelectedGraphicsMode();
	}

	public DisplayDevice.GraphicsMode[] GetAvailableGraphicsModes()
	{
		return GetDisplayDevice().GetAvailableGraphicsModes();
	}

	public float GetMouseX()
	{
		return GetDisplayDevice().GetInputDevice().GetMouseX();
	}

	public float GetMouseY()
	{
		return GetDisplayDevice().GetInputDevice().GetMouseY();
	}

	public Vector2f GetMousePosition()
	{
		return GetDisplayDevice().GetInputDevice().GetMousePosition();
	}

	public String GetAppTitle()
	{
		return GetDisplayDevice().GetTitle();
	}

	public void SetAppTitle( String p_title )
	{
		GetDisplayDevice().SetTitle( p_title );
	}
}
