package engine.core;

import engine.audio.AudioDevice;
import engine.rendering.RenderDevice;

import jamJar.core.dataStructures.IComparator;
import jamJar.core.math.vectors.Vector2f;

import java.util.Objects;

/**
 * A hardware display screen device for a computer.
 */
public abstract class DisplayDevice
{
	/**
	 * Represents a certain graphics mode that the display device supports.
	 */
	public static class GraphicsMode
	{
		/**
		 * The width of the graphics mode.
		 */
		private final int m_width;
		/**
		 * The height of the graphics mode.
		 */
		private final int m_height;
		/**
		 * The color depth of the graphics mode.
		 */
		private final int m_colorDepth;
		/**
		 * Whether the graphics mode supports full screen.
		 */
		private final boolean m_isFullScreenCapable;

		/**
		 * Constructs an empty graphics mode.
		 */
		public GraphicsMode()
		{
			// A zero-sized mode with full screen unsupported.
			this( 0 , 0 , 0 , false );
		}

		/**
		 * Constructs a graphics mode with the given attributes.
		 *
		 * @param p_width The width of the graphics mode.
		 * @param p_height The height of the graphics mode.
		 * @param p_colorDepth The color depth of the graphics mode.
		 * @param p_isFullScreenCapable Whether this graphics mode supports full screen.
		 */
		public GraphicsMode( final int p_width , final int p_height , final int p_colorDepth , final boolean p_isFullScreenCapable )
		{
			m_width = p_width;
			m_height = p_height;
			m_colorDepth = p_colorDepth;
			m_isFullScreenCapable = p_isFullScreenCapable;
		}

		/**
		 * @return The width of this graphics mode.
		 */
		public int GetWidth()
		{
			return m_width;
		}

		/**
		 * @return The height of this graphics mode.
		 */
		public int GetHeight()
		{
			return m_height;
		}

		/**
		 * @return The color depth of this graphics mode.
		 */
		public int GetColorDepth()
		{
			return m_colorDepth;
		}

		/**
		 * @return Whether this graphics mode supports full screen.
		 */
		public boolean IsFullScreenCapable()
		{
			return m_isFullScreenCapable;
		}

		/**
		 * The full-screen flag is left out of both the hash and equality, so modes that differ
		 * only in that flag are equal.
		 */
		@Override
		public int hashCode()
		{
			return Objects.hash( m_width , m_height , m_colorDepth );
		}

		@Override
		public boolean equals( final Object p_obj )
		{
			if ( this == p_obj )
				return true;
			// Comparing classes means a subclass instance never equals a plain GraphicsMode.
			if ( p_obj == null || getClass() != p_obj.getClass() )
				return false;

			final GraphicsMode l_that = (GraphicsMode) p_obj;

			return m_width == l_that.m_width &&
					m_height == l_that.m_height &&
					m_colorDepth == l_that.m_colorDepth;
		}
	}

	/**
	 * Compares two graphics modes.
	 */
	public static class GraphicsModeComparator implements IComparator<GraphicsMode>
	{
		/**
		 * Each attribute is reduced to -1, 0 or 1, and the three are weighted with shifts and
		 * added, so colour depth decides first, then height, then width. Equal widths with a
		 * larger left height give 1 << 2 = 4.
		 */
		@Override
		public int Compare( final GraphicsMode p_lhs , final GraphicsMode p_rhs )
		{
			int l_result_W = 0;
			int l_result_H = 0;
			int l_result_CD = 0;

			if ( p_lhs.GetWidth() < p_rhs.GetWidth() ) 			{ l_result_W = -1; }
			else if ( p_lhs.GetWidth() > p_rhs.GetWidth() ) 	{ l_result_W = 1; }

			if ( p_lhs.GetHeight() < p_rhs.GetHeight() ) 		{ l_result_H = -1; }
			else if ( p_lhs.GetHeight() > p_rhs.GetHeight() ) 	{ l_result_H = 1; }

			if ( p_lhs.GetColorDepth() < p_rhs.GetColorDepth() ) 		{ l_result_CD = -1; }
			else if ( p_lhs.GetColorDepth() > p_rhs.GetColorDepth() ) 	{ l_result_CD = 1; }

			return l_result_W + (l_result_H << 2 ) + ( l_result_CD << 3 );
		}
	}

	/**
	 * @return The width of the display screen.
	 */
	public abstract int GetWidth();

	/**
	 * @return The height of the display screen.
	 */
	public abstract int GetHeight();

	/**
	 * @return The size of the display screen.
	 */
	public Vector2f GetSize()
	{
		return new Vector2f( GetWidth() , GetHeight() );
	}

	/**
	 * @return The center position of the display screen.
	 */
	public Vector2f GetCenterPosition()
	{
		// Float division keeps the half pixel, so a width of 1025 gives 512.5.
		return new Vector2f( GetWidth() / 2.0f , GetHeight() / 2.0f );
	}

	/**
	 * Width over height as floats, so 1920 by 1080 gives about 1.78. A zero height gives infinity
	 * or NaN instead of an exception.
	 */
	public float GetAspectRatio()
	{
		return (float)GetWidth() / (float)GetHeight();
	}

	/**
	 * @return The title of the display screen.
	 */
	public abstract String GetTitle();

	/**
	 * @return Whether this display device is in full screen mode.
	 */
	public abstract boolean IsFullScreen();

	/**
	 * @return The input device for this display screen.
	 */
	public abstract InputDevice GetInputDevice();

	/**
	 * @return The render device to use for display.
	 */
	public abstract RenderDevice GetRenderDevice();

	/**
	 * @return The audio device to use for display.
	 */
	public abstract AudioDevice GetAudioDevice();

	/**
	 * Sets the title of the display window.
	 * @param p_title The title to set.
	 */
	public abstract void SetTitle( final String p_title );

	/**
	 * Updates the window.
	 */
	public abstract void Update();

	/**
	 * @return Whether this window is closed.
	 */
	public abstract boolean IsClosed();

	/**
	 * Cleans up the window.
	 */
	public abstract void CleanUp();

	/**
	 * @return The currently used graphics mode.
	 */
	public abstract GraphicsMode GetSelectedGraphicsMode();

	/**
	 * @return A list of available graphics modes.
	 */
	public abstract GraphicsMode[] GetAvailableGraphicsModes();

	/**
	 * Sets a new graphics mode for the game.
	 *
	 * @param p_graphicsMode The graphics mode to set.
	 * @param p_fullScreen Whether the graphics mode is full screen or not.
	 */
	public abstract void SetGraphicsMode( final GraphicsMode p_graphicsMode , boolean p_fullScreen );
}
