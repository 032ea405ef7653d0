/*
 * Answers engine input queries from LWJGL's Keyboard and Mouse. Engine Key and MouseButton values
 * are turned into LWJGL codes through two static tables. The first constructed instance fills
 * those tables, and later instances share them. Mouse positions are converted between LWJGL pixel
 * coordinates and a range of -1 to 1 across the current display mode, in both directions. Mouse
 * deltas and wheel movement are returned raw, in LWJGL units. The constructor needs an existing
 * display, and CleanUp releases the keyboard and mouse but leaves the tables in place.
 */
package engine.apis.openGL;

import engine.core.InputDevice;

import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector2f;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

public class OpenGLInputDevice extends InputDevice {

    /**
     * Static and filled lazily, so each instance after the first reuses the same tables. Each
     * stays null until the first constructor runs.
     */
    private static HashMap<Key, Integer> s_keyCodes = null;
    private static HashMap<MouseButton, Integer> s_mouseButtonCodes = null;

    /**
     * Maps each engine Key to its LWJGL keyboard code. Several keys share one code: LMENU and LALT
     * both use KEY_LMENU, RMENU and RALT use KEY_RMENU, LMETA and LWIN use KEY_LMETA, and RMETA
     * and RWIN use KEY_RMETA. Querying either name of a pair therefore reads the same physical
     * key. IsKeyDown can only answer for keys placed here.
     */
    private static void InitKeyCodes() {
        s_keyCodes = new HashMap<>();

        // Key.NONE maps to LWJGL's own placeholder code.
        s_keyCodes.Place(Key.NONE, Keyboard.KEY_NONE);
        s_keyCodes.Place(Key.ESCAPE, Keyboard.KEY_ESCAPE);
        s_keyCodes.Place(Key.NUM1, Keyboard.KEY_1);
        s_keyCodes.Place(Key.NUM2, Keyboard.KEY_2);
        s_keyCodes.Place(Key.NUM3, Keyboard.KEY_3);
        s_keyCodes.Place(Key.NUM4, Keyboard.KEY_4);
        s_keyCodes.Place(Key.NUM5, Keyboard.KEY_5);
        s_keyCodes.Place(Key.NUM6, Keyboard.KEY_6);
        s_keyCodes.Place(Key.NUM7, Keyboard.KEY_7);
        s_keyCodes.Place(Key.NUM8, Keyboard.KEY_8);
        s_keyCodes.Place(Key.NUM9, Keyboard.KEY_9);
        s_keyCodes.Place(Key.NUM0, Keyboard.KEY_0);
        s_keyCodes.Place(Key.MINUS, Keyboard.KEY_MINUS);/* - on main keyboard */
        s_keyCodes.Place(Key.EQUALS, Keyboard.KEY_EQUALS);
        s_keyCodes.Place(Key.BACK, Keyboard.KEY_BACK);    /* backspace */
        s_keyCodes.Place(Key.TAB, Keyboard.KEY_TAB);
        s_keyCodes.Place(Key.Q, Keyboard.KEY_Q);
        s_keyCodes.Place(Key.W, Keyboard.KEY_W);
        s_keyCodes.Place(Key.E, Keyboard.KEY_E);
        s_keyCodes.Place(Key.R, Keyboard.KEY_R);
        s_keyCodes.Place(Key.T, Keyboard.KEY_T);
        s_keyCodes.Place(Key.Y, Keyboard.KEY_Y);
        s_keyCodes.Place(Key.U, Keyboard.KEY_U);
        s_keyCodes.Place(Key.I, Keyboard.KEY_I);
        s_keyCodes.Place(Key.O, Keyboard.KEY_O);
        s_keyCodes.Place(Key.P, Keyboard.KEY_P);
        s_keyCodes.Place(Key.LEFT_BRACKET, Keyboard.KEY_LBRACKET);
        s_keyCodes.Place(Key.RIGHT_BRACKET, Keyboard.KEY_RBRACKET);
        s_keyCodes.Place(Key.RETURN, Keyboard.KEY_RETURN);  /* Enter on main keyboard */
        s_keyCodes.Place(Key.LCONTROL, Keyboard.KEY_LCONTROL);
        s_keyCodes.Place(Key.A, Keyboard.KEY_A);
        s_keyCodes.Place(Key.S, Keyboard.KEY_S);
        s_keyCodes.Place(Key.D, Keyboard.KEY_D);
        s_keyCodes.Place(Key.F, Keyboard.KEY_F);
        s_keyCodes.Place(Key.G, Keyboard.KEY_G);
        s_keyCodes.Place(Key.H, Keyboard.KEY_H);
        s_keyCodes.Place(Key.J, Keyboard.KEY_J);
        s_keyCodes.Place(Key.K, Keyboard.KEY_K);
        s_keyCodes.Place(Key.L, Keyboard.KEY_L);
        s_keyCodes.Place(Key.SEMICOLON, Keyboard.KEY_SEMICOLON);
        s_keyCodes.Place(Key.APOSTROPHE, Keyboard.KEY_APOSTROPHE);
        s_keyCodes.Place(Key.GRAVE, Keyboard.KEY_GRAVE); /* accent grave */
        s_keyCodes.Place(Key.LSHIFT, Keyboard.KEY_LSHIFT);
        s_keyCodes.Place(Key.BACKSLASH, Keyboard.KEY_BACKSLASH);
        s_keyCodes.Place(Key.Z, Keyboard.KEY_Z);
        s_keyCodes.Place(Key.X, Keyboard.KEY_X);
        s_keyCodes.Place(Key.C, Keyboard.KEY_C);
        s_keyCodes.Place(Key.V, Keyboard.KEY_V);
        s_keyCodes.Place(Key.B, Keyboard.KEY_B);
        s_keyCodes.Place(Key.N, Keyboard.KEY_N);
        s_keyCodes.Place(Key.M, Keyboard.KEY_M);
        s_keyCodes.Place(Key.COMMA, Keyboard.KEY_COMMA);
        s_keyCodes.Place(Key.PERIOD, Keyboard.KEY_PERIOD); /* . on main keyboard */
        s_keyCodes.Place(Key.SLASH, Keyboard.KEY_SLASH); /* / on main keyboard */
        s_keyCodes.Place(Key.RSHIFT, Keyboard.KEY_RSHIFT);
        s_keyCodes.Place(Key.MULTIPLY, Keyboard.KEY_MULTIPLY); /* * on numeric keypad */
        s_keyCodes.Place(Key.LMENU, Keyboard.KEY_LMENU); /* left Alt */
        // Same code as LMENU on the line above, giving the left Alt key a second engine name.
        s_keyCodes.Place(Key.LALT, Keyboard.KEY_LMENU); /* left Alt (Alternate name) */
        s_keyCodes.Place(Key.SPACE, Keyboard.KEY_SPACE);
        s_keyCodes.Place(Key.CAPITAL, Keyboard.KEY_CAPITAL);
        s_keyCodes.Place(Key.F1, Keyboard.KEY_F1);
        s_keyCodes.Place(Key.F2, Keyboard.KEY_F2);
        s_keyCodes.Place(Key.F3, Keyboard.KEY_F3);
        s_keyCodes.Place(Key.F4, Keyboard.KEY_F4);
        s_keyCodes.Place(Key.F5, Keyboard.KEY_F5);
        s_keyCodes.Place(Key.F6, Keyboard.KEY_F6);
        s_keyCodes.Place(Key.F7, Keyboard.KEY_F7);
        s_keyCodes.Place(Key.F8, Keyboard.KEY_F8);
        s_keyCodes.Place(Key.F9, Keyboard.KEY_F9);
        s_keyCodes.Place(Key.F10, Keyboard.KEY_F10);
        s_keyCodes.Place(Key.NUMLOCK, Keyboard.KEY_NUMLOCK);
        s_keyCodes.Place(Key.SCROLL, Keyboard.KEY_SCROLL); /* Scroll Lock */
        s_keyCodes.Place(Key.NUMPAD1, Keyboard.KEY_NUMPAD1);
        s_keyCodes.Place(Key.NUMPAD2, Keyboard.KEY_NUMPAD2);
        s_keyCodes.Place(Key.NUMPAD3, Keyboard.KEY_NUMPAD3);
        s_keyCodes.Place(Key.NUMPAD4, Keyboard.KEY_NUMPAD4);
        s_keyCodes.Place(Key.NUMPAD5, Keyboard.KEY_NUMPAD5);
        s_keyCodes.Place(Key.NUMPAD6, Keyboard.KEY_NUMPAD6);
        s_keyCodes.Place(Key.NUMPAD7, Keyboard.KEY_NUMPAD7);
        s_keyCodes.Place(Key.NUMPAD8, Keyboard.KEY_NUMPAD8);
        s_keyCodes.Place(Key.NUMPAD9, Keyboard.KEY_NUMPAD9);
        s_keyCodes.Place(Key.NUMPAD0, Keyboard.KEY_NUMPAD0);
        s_keyCodes.Place(Key.SUBTRACT, Keyboard.KEY_SUBTRACT); /* - on numeric keypad */
        s_keyCodes.Place(Key.ADD, Keyboard.KEY_ADD); /* + on numeric keypad */
        s_keyCodes.Place(Key.DECIMAL, Keyboard.KEY_DECIMAL); /* . on numeric keypad */
        s_keyCodes.Place(Key.F11, Keyboard.KEY_F11);
        s_keyCodes.Place(Key.F12, Keyboard.KEY_F12);
        s_keyCodes.Place(Key.F13, Keyboard.KEY_F13); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.F14, Keyboard.KEY_F14); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.F15, Keyboard.KEY_F15); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.KANA, Keyboard.KEY_KANA); /* (Japanese keyboard)            */
        s_keyCodes.Place(Key.CONVERT, Keyboard.KEY_CONVERT); /* (Japanese keyboard)            */
        s_keyCodes.Place(Key.NOCONVERT, Keyboard.KEY_NOCONVERT); /* (Japanese keyboard)            */
        s_keyCodes.Place(Key.YEN, Keyboard.KEY_YEN); /* (Japanese keyboard)            */
        s_keyCodes.Place(Key.NUMPADEQUALS, Keyboard.KEY_NUMPADEQUALS); /* = on numeric keypad (NEC PC98) */
        s_keyCodes.Place(Key.CIRCUMFLEX, Keyboard.KEY_CIRCUMFLEX); /* (Japanese keyboard)            */
        s_keyCodes.Place(Key.AT, Keyboard.KEY_AT); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.COLON, Keyboard.KEY_COLON); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.UNDERLINE, Keyboard.KEY_UNDERLINE); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.KANJI, Keyboard.KEY_KANJI); /* (Japanese keyboard)            */
        s_keyCodes.Place(Key.STOP, Keyboard.KEY_STOP); /*                     (NEC PC98) */
        s_keyCodes.Place(Key.AX, Keyboard.KEY_AX); /*                     (Japan AX) */
        s_keyCodes.Place(Key.UNLABELED, Keyboard.KEY_UNLABELED); /*                        (J3100) */
        s_keyCodes.Place(Key.NUMPAD_ENTER, Keyboard.KEY_NUMPADENTER); /* Enter on numeric keypad */
        s_keyCodes.Place(Key.RCONTROL, Keyboard.KEY_RCONTROL);
        s_keyCodes.Place(Key.NUMPAD_COMMA, Keyboard.KEY_NUMPADCOMMA); /* , on numeric keypad (NEC PC98) */
        s_keyCodes.Place(Key.DIVIDE, Keyboard.KEY_DIVIDE); /* / on numeric keypad */
        s_keyCodes.Place(Key.SYSRQ, Keyboard.KEY_SYSRQ);
        s_keyCodes.Place(Key.RMENU, Keyboard.KEY_RMENU); /* right alt */
        s_keyCodes.Place(Key.RALT, Keyboard.KEY_RMENU); /* right alt */
        s_keyCodes.Place(Key.PAUSE, Keyboard.KEY_PAUSE); /* Pause */
        s_keyCodes.Place(Key.HOME, Keyboard.KEY_HOME); /* Home on arrow keypad */
        s_keyCodes.Place(Key.UP, Keyboard.KEY_UP); /* UpArrow on arrow keypad */
        s_keyCodes.Place(Key.PRIOR, Keyboard.KEY_PRIOR); /* PgUp on arrow keypad */
        s_keyCodes.Place(Key.LEFT, Keyboard.KEY_LEFT); /* LeftArrow on arrow keypad */
        s_keyCodes.Place(Key.RIGHT, Keyboard.KEY_RIGHT); /* RightArrow on arrow keypad */
        s_keyCodes.Place(Key.END, Keyboard.KEY_END); /* End on arrow keypad */
        s_keyCodes.Place(Key.DOWN, Keyboard.KEY_DOWN); /* DownArrow on arrow keypad */
        s_keyCodes.Place(Key.NEXT, Keyboard.KEY_NEXT); /* PgDn on arrow keypad */
        s_keyCodes.Place(Key.INSERT, Keyboard.KEY_INSERT); /* Insert on arrow keypad */
        s_keyCodes.Place(Key.DELETE, Keyboard.KEY_DELETE); /* Delete on arrow keypad */
        s_keyCodes.Place(Key.LMETA, Keyboard.KEY_LMETA); /* Left Meta */
        // Same code as LMETA, so the Windows key is read as the left Meta key.
        s_keyCodes.Place(Key.LWIN, Keyboard.KEY_LMETA); /* Left Windows key */
        s_keyCodes.Place(Key.RMETA, Keyboard.KEY_RMETA); /* Right Meta */
        s_keyCodes.Place(Key.RWIN, Keyboard.KEY_RMETA); /* Right Windows key */
        s_keyCodes.Place(Key.APPS, Keyboard.KEY_APPS); /* AppMenu key */
        s_keyCodes.Place(Key.POWER, Keyboard.KEY_POWER);
        s_keyCodes.Place(Key.SLEEP, Keyboard.KEY_SLEEP);

    }

    /**
     * LWJGL numbers mouse buttons from 0 upward. Here 0 is left, 1 is right, and 2, the wheel
     * button, is called SCROLL_WHEEL.
     */
    private static void InitMouseButtonCodes() {
        s_mouseButtonCodes = new HashMap<>();
        s_mouseButtonCodes.Place(MouseButton.LEFT, 0);
        s_mouseButtonCodes.Place(MouseButton.RIGHT, 1);
        s_mouseButtonCodes.Place(MouseButton.SCROLL_WHEEL, 2);
    }

    public OpenGLInputDevice() {
        // Each table is filled only when still null, so constructing more devices does not rebuild
        // them.
        if(s_keyCodes == null) {
            InitKeyCodes();
        }
        if(s_mouseButtonCodes == null) {
            InitMouseButtonCodes();
        }
        try {
            // LWJGL creates the keyboard and mouse only once a display exists, which is why
            // OpenGLDisplay builds this device after Display.create. A failure here is only
            // printed, and construction still finishes.
            Keyboard.create();
            Mouse.create();
        } catch (LWJGLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean IsKeyDown(Key key) {
        // Translates the engine key to its LWJGL code and asks LWJGL for its current state.
        return Keyboard.isKeyDown(s_keyCodes.Get(key));
    }

    @Override
    public boolean IsMouseDown(MouseButton button) {
        return Mouse.isButtonDown(s_mouseButtonCodes.Get(button));
    }

    @Override
    public boolean IsMouseGrabbed() {
        return Mouse.isGrabbed();
    }

    @Override
    public float GetMouseX() {
        // Divides the pixel position by the current width, then scales and shifts it to the range
        // -1 to 1. For example, on an 800-wide display, x = 200 gives 200/800 = 0.25, then 0.25 ×
        // 2 − 1 = −0.5. Likewise x = 0 gives −1 and x = 800 gives 1.
        return (((float)Mouse.getX() / (float)Display.getDisplayMode().getWidth()) * 2.0f - 1.0f);
    }

    @Override
    public float GetMouseY() {
        // Same mapping over the height. LWJGL puts the mouse origin at the bottom, so −1 is the
        // bottom edge and 1 the top.
        return (((float)Mouse.getY() / (float)Display.getDisplayMode().getHeight()) * 2.0f - 1.0f);
    }

    @Override
    public float GetMouseDeltaX() {
        // Raw pixel movement reported by LWJGL, not normalised like GetMouseX. This lets
        // grabbed-mouse camera code use it unchanged.
        return Mouse.getDX();
    }

    @Override
    public float GetMouseDeltaY() {
        return Mouse.getDY();
    }

    @Override
    public int GetMouseScroll() {
        // Raw wheel movement from LWJGL; zero when the wheel has not moved.
        return Mouse.getDWheel();
    }

    @Override
    public void SetMousePosition(Vector2f position) {
        // The inverse of GetMouseX and GetMouseY. For example, on an 800-wide display, x = −0.5
        // gives (−0.25 + 0.5) × 800 = 200. The int cast drops any fraction.
        int x = (int)((position.GetX() * 0.5f + 0.5f) * (float)Display.getDisplayMode().getWidth());
        int y = (int)((position.GetY() * 0.5f + 0.5f) * (float)Display.getDisplayMode().getHeight());

        Mouse.setCursorPosition(x, y);
    }

    @Override
    public void SetMouseGrabbed(boolean grabbed) {
        Mouse.setGrabbed(grabbed);
    }

    /**
     * Only the LWJGL devices are destroyed. The static code tables stay filled for any later
     * instance.
     */
    public void CleanUp() {
        Keyboard.destroy();
        Mouse.destroy();
    }
}
