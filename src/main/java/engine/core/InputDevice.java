package engine.core;

import jamJar.core.math.vectors.Vector2f;

/**
 * Handles input from the user.
 */
public abstract class InputDevice
{
	public enum Key
	{
		NONE, ESCAPE, NUM1, NUM2, NUM3, NUM4, NUM5, NUM6, NUM7, NUM8, NUM9, NUM0, MINUS, EQUALS, BACK, TAB, Q, W, E, R, T, Y,
		U, I, O, P, LEFT_BRACKET, RIGHT_BRACKET, RETURN, LCONTROL, A, S, D, F, G, H, J, K, L, SEMICOLON, APOSTROPHE, GRAVE,
		LSHIFT, BACKSLASH, Z, X, C, V, B, N, M, COMMA, PERIOD, SLASH, RSHIFT, MULTIPLY, LMENU, LALT, SPACE, CAPITAL, F1, F2, F3,
		F4, F5, F6, F7, F8, F9, F10, NUMLOCK, SCROLL, NUMPAD1, NUMPAD2, NUMPAD3, NUMPAD4, NUMPAD5, NUMPAD6, NUMPAD7, NUMPAD8, NUMPAD9,
		NUMPAD0, SUBTRACT, ADD, DECIMAL, F11, F12, F13, F14, F15, KANA, CONVERT, NOCONVERT, YEN,
		NUMPADEQUALS, CIRCUMFLEX, AT, COLON, UNDERLINE, KANJI, STOP, AX, UNLABELED, NUMPAD_ENTER, RCONTROL, NUMPAD_COMMA, DIVIDE, SYSRQ, RMENU,
		RALT, PAUSE, HOME, UP, PRIOR, LEFT, RIGHT, END, DOWN, NEXT, INSERT, DELETE, LMETA, LWIN, RMETA, RWIN, APPS, POWER, SLEEP;
		/**
		 * The arrays are sized by this count and indexed by ordinal, so the enum must keep at most
		 * 256 constants.
		 */
		public static final int COUNT = 256;
	}

	public enum MouseButton
	{
		LEFT,
		RIGHT,
		SCROLL_WHEEL;
		/**
		 * Must stay at least the number of constants, because the button arrays are indexed by
		 * ordinal.
		 */
		public static final int COUNT = 5;
	}

	/**
	 * Keyboard buttons that were down the last frame.
	 */
	private final boolean[] m_keysDown = new boolean[Key.COUNT];
	/**
	 * Mouse buttons that were down the last frame.
	 */
	private final boolean[] m_mouseButtonsDown = new boolean[ MouseButton.COUNT];
	/**
	 * The old mouse position.
	 */
	private Vector2f m_oldMousePosition = new Vector2f();

	/**
	 * Whether a key is currently down.
	 * @param p_key The key to test.
	 * @return True if down, false if not.
	 */
	public abstract boolean IsKeyDown( final Key p_key );

	/**
	 * Whether a mouse button is currently down.
	 * @param p_button The button to test.
	 * @return True if down, false if not.
	 */
	public abstract boolean IsMouseDown( final MouseButton p_button );

	/**
	 * @return Whether the mouse is grabbed.
	 */
	public abstract boolean IsMouseGrabbed();

	/**
	 * @return The mouse x position.
	 */
	public abstract float GetMouseX();

	/**
	 * @return The mouse y position.
	 */
	public abstract float GetMouseY();

	/**
	 * @return The change in the mouse's x position.
	 */
	public abstract float GetMouseDeltaX();

	/**
	 * @return The change in the mouse's y axis.
	 */
	public abstract float GetMouseDeltaY();

	/**
	 * @return The mouse's scroll wheel.
	 */
	public abstract int GetMouseScroll();

	/**
	 * Sets the mouse position.
	 * @param p_position The new position of the mouse.
	 */
	public abstract void SetMousePosition( Vector2f p_position );

	/**
	 * @param p_grabbed Whether the mouse should be grabbed.
	 */
	public abstract void SetMouseGrabbed( boolean p_grabbed );

	/**
	 * Whether a key was pressed this frame.
	 * Returns false on all other frames.
	 * @param p_key The key to test.
	 * @return True if pressed, false if not.
	 */
	public boolean IsKeyPressed( final Key p_key )
	{
		// Compares against the state recorded at the last tick and marks the key down. A second
		// call in the same tick therefore returns false.
		if ( IsKeyDown( p_key ) && !m_keysDown[ p_key.ordinal() ] )
		{
			m_keysDown[ p_key.ordinal() ] = true;
			return true;
		}

		return false;
	}

	/**
	 * Whether a key was released this frame.
	 * Returns false on all other frames.
	 * @param p_key The key to test.
	 * @return True if released, false if not.
	 */
	public boolean IsKeyReleased( final Key p_key )
	{
		// Mirror of IsKeyPressed. Clearing the stored state makes each release report only once.
		if ( !IsKeyDown( p_key ) && m_keysDown[ p_key.ordinal() ] )
		{
			m_keysDown[ p_key.ordinal() ] = false;
			return true;
		}

		return false;
	}

	/**
	 * Whether a mouse button was pressed this frame.
	 * Returns false on all other frames.
	 * @param p_button The mouse button to test.
	 * @return True if pressed, false if not.
	 */
	public boolean IsMousePressed( final MouseButton p_button )
	{
		// Same edge rule as for keys, applied per mouse button.
		if ( IsMouseDown( p_button ) && !m_mouseButtonsDown[ p_button.ordinal() ] )
		{
			m_mouseButtonsDown[ p_button.ordinal() ] = true;
			return true;
		}

		return false;
	}

	/**
	 * Whether a mouse button was released this frame.
	 * Returns false on all other frames.
	 * @param p_button The mouse button to test.
	 * @return True if released, false if not.
	 */
	public boolean IsMouseReleased( final MouseButton p_button )
	{
		if ( !IsMouseDown( p_button ) && m_mouseButtonsDown[ p_button.ordinal() ] )
		{
			m_mouseButtonsDown[ p_button.ordinal() ] = false;
			return true;
		}

		return false;
	}

	/**
	 * @return The mouse position.
	 */
	public Vector2f GetMousePosition()
	{
		return new Vector2f( GetMouseX() , GetMouseY() );
	}

	/**
	 * @return The change in the mouse position.
	 */
	public Vector2f GetMouseDelta()
	{
		return new Vector2f( GetMouseDeltaX() , GetMouseDeltaY() );
	}

	/**
	 * @return Whether the mouse moved last frame.
	 */
	public boolean IsMouseMoving()
	{
		final Vector2f l_currMousePosition = GetMousePosition();

		// Compares to the position stored by the last call that detected movement, not to the last
		// tick.
		if ( !m_oldMousePosition.Equals( l_currMousePosition ) )
		{
			m_oldMousePosition = l_currMousePosition;
			return true;
		}

		return false;
	}

	/**
	 * Sets the mouse position in the x axis.
	 * @param p_x The new mouse x position.
	 */
	public void SetMouseX( final float p_x )
	{
		// Keeps the current y, so only x changes.
		SetMousePosition( new Vector2f( p_x , GetMouseY() ) );
	}

	/**
	 * Sets the mouse position in the y axis.
	 * @param p_y The new mouse y position.
	 */
	public void SetMouseY( final float p_y )
	{
		SetMousePosition( new Vector2f( GetMouseX() , p_y ) );
	}

	/**
	 * Updates the input device.
	 */
	public void Update()
	{
		// Runs once per fixed update, after the game update, so pressed and released checks
		// compare against the previous tick.
		for ( Key l_key : Key.values() )
		{
			m_keysDown[ l_key.ordinal() ] = IsKeyDown( l_key );
		}

		for ( MouseButton l_button : MouseButton.values() )
		{
			m_mouseButtonsDown[ l_button.ordinal() ] = IsMouseDown( l_button );
		}
	}
}
