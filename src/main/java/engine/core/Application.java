package engine.core;

import engine.audio.AudioDevice;
import engine.rendering.RenderDevice;

import jamJar.core.Clock;
import jamJar.core.Console;

/**
 * Handles the main game loop.
 */
public class Application
{
	/**
	 * The time between each frame.
	 */
	private final double m_frameTime;
	/**
	 * Whether the game loop is running or not.
	 */
	private boolean m_isRunning;
	/**
	 * The display device for the window.
	 */
	private final DisplayDevice m_displayDevice;
	/**
	 * The currently active game.
	 */
	private Game m_game;

	/**
	 * Constructs the application with the given frame rate.
	 * @param p_displayDevice The display device to use.
	 * @param p_frameRate The frame rate to run the game with.
	 */
	public Application( DisplayDevice p_displayDevice , final double p_frameRate )
	{
		m_isRunning = false;
		m_frameTime = 1.0 / p_frameRate;
		m_displayDevice = p_displayDevice;
		m_game = null;
	}

	/**
	 * Runs this application with the given game.
	 * @param p_game The game to run.
	 */
	public void Start( Game p_game )
	{
		// The game is replaced even while the loop is running, so the loop uses the new game on
		// its next tick.
		m_game = p_game;

		if (m_isRunning)
		{
			return;
		}

		// Blocks until Exit is called, then cleans up the display.
		Run();
	}

	/**
	 * Main game loop.
	 */
	private void Run()
	{
		m_isRunning = true;

		int fps = 0;

		double l_lastTime = Clock.GetSeconds();
		double l_fpsTimeCounter = 0;
		// Starting at one second makes the first pass run about one second's worth of fixed
		// updates before the first render, e.g. 60 updates at 60 fps.
		double l_updateTimer = 1;

		while ( m_isRunning )
		{
			final double l_currentTime = Clock.GetSeconds();
			final double l_passedTime = l_currentTime - l_lastTime;

			l_lastTime = l_currentTime;
			l_fpsTimeCounter += l_passedTime;
			l_updateTimer += l_passedTime;

			if ( l_fpsTimeCounter >= 1 )
			{
				Console.PrintLine( "FPS: " + fps );

				l_fpsTimeCounter = 0;
				fps = 0;
			}

			boolean shouldRender = false;

			// Fixed time step: each update advances by exactly m_frameTime, and leftover time
			// carries over to the next pass.
			while ( l_updateTimer >= m_frameTime )
			{
				if ( m_displayDevice.IsClosed() )
				{
					m_game.Exit();
				}

				m_game.Update( (float)m_frameTime );
				GetInputDevice().Update();

				l_updateTimer -= m_frameTime;
				shouldRender = true;
			}

			// Renders at most once per pass and only after an update ran, so renders never
			// outnumber updates.
			if ( shouldRender )
			{
				m_game.Render();
				m_displayDevice.Update();
				fps++;
			}
		}

		CleanUp();
	}

	/**
	 * Exits the current game.
	 */
	public void Exit()
	{
		if (!m_isRunning)
		{
			return;
		}

		// The loop finishes its current pass before it stops.
		m_isRunning = false;
	}

	/**
	 * Cleans up this application.
	 */
	private void CleanUp()
	{
		m_displayDevice.CleanUp();
	}

	/**
	 * @return The display device for this application.
	 */
	public DisplayDevice GetDisplayDevice()
	{
		return m_displayDevice;
	}

	/**
	 * @return The input device for this application.
	 */
	public InputDevice GetInputDevice()
	{
		return m_displayDevice.GetInputDevice();
	}

	/**
	 * @return The render device for this application.
	 */
	public RenderDevice GetRenderDevice()
	{
		return m_displayDevice.GetRenderDevice();
	}

	/**
	 * @return The audio device for this application.
	 */
	public AudioDevice GetAudioDevice()
	{
		return m_displayDevice.GetAudioDevice();
	}
}
