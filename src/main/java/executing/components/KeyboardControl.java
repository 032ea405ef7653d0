package executing.components;

import engine.core.InputDevice;
import engine.ecs.Component;

import jamJar.core.dataStructures.ICollection;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector3f;

public class KeyboardControl extends Component {
	//Key -> <Ignore Rotation ? , Control Direction>
	private final HashMap<InputDevice.Key, Pair<Boolean, Vector3f>> m_keyControls;


	public KeyboardControl() {
		m_keyControls = new HashMap<>();
	}
	/**
	 * this() must run first so the map exists before other's entries are placed into it.
	 */
	public KeyboardControl(KeyboardControl other) {
		this();

		m_keyControls.PlaceRange(other.m_keyControls);
	}


	//-- Getters
	public ICollection<InputDevice.Key> GetKeys() { return m_keyControls.GetKeys(); }
	public boolean IsIgnoringRotation(InputDevice.Key key) {
		return m_keyControls.Get(key).GetFirst();
	}
	public Vector3f GetControlDirection(InputDevice.Key key) {
		return m_keyControls.Get(key).GetSecond();
	}


	//-- Setters
	//Sets the direction, scaled by speed, connected to a specific key
	public void SetKeyControl(InputDevice.Key key, Vector3f direction, float speed) {
		m_keyControls.Place(key, new Pair<>(false, direction.Multiply(speed)));
	}

	//Sets whether or not the control steers with the rotation of the entity or not.
	public void SetKeyControl(InputDevice.Key key, Vector3f direction, float speed, boolean ignoreRotation) {
		m_keyControls.Place(key, new Pair<>(ignoreRotation, direction.Multiply(speed)));
	}


	//-- Removers
	public void RemoveKeyControl(InputDevice.Key key) {
		m_keyControls.Remove(key);
	}


	//-- Identifiers
	public boolean ContainsKeyControl(InputDevice.Key key) { return m_keyControls.ContainsKey(key); }


	//-- Utility
	public void ClearKeyControls() {
		m_keyControls.Clear();
	}


	@Override
	protected Component Clone() {
		return new KeyboardControl(this);
	}
}
