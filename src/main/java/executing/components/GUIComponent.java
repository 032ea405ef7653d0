/*
 * Describes where a GUI image is placed: a texture, one of nine anchor alignments, a position
 * offset and a scale. All of it is plain state, read and replaced through getters and setters.
 */
package executing.components;

import engine.ecs.Component;
import engine.rendering.Texture;

import jamJar.core.math.vectors.Vector2f;

public class GUIComponent extends Component {
	//-- Enums
	public enum GUIAlignment {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT,
		MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT,
		BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
	}


	//-- Variables
	private Texture m_image;
	private GUIAlignment m_alignment;

	private Vector2f m_position;
	private Vector2f m_scale;


	//-- Constructors
	public GUIComponent(Texture image, GUIAlignment alignment) {
		// Fills in a default offset of new Vector2f() and a scale built from 1.0f.
		this(image, alignment, new Vector2f(), new Vector2f(1.0f));
	}
	public GUIComponent(Texture image, GUIAlignment alignment, Vector2f offset, Vector2f scale) {
		m_image = image;
		m_alignment = alignment;
		// The given vectors are kept by reference, so a caller who later changes them changes this
		// component; the copy constructor instead builds new vectors.
		m_position = offset;
		m_scale = scale;
	}
	public GUIComponent(GUIComponent other) {
		m_image = other.GetImage();
		m_alignment = other.GetAlignment();
		m_position = new Vector2f(other.GetPosition());
		m_scale = new Vector2f(other.GetScale());
	}


	//-- Getters
	public Texture GetImage() { return m_image; }
	public GUIAlignment GetAlignment() { return m_alignment; }
	public Vector2f GetPosition() { return m_position; }
	public Vector2f GetScale() { return m_scale; }

	//-- Setters
	public void SetImage(Texture image) { m_image = image; }
	public void SetAlignment(GUIAlignment alignment) { m_alignment = alignment; }
	public void SetPosition(Vector2f position) { m_position = position; }
	/**
	 * SetSize replaces the scale vector.
	 */
	public void SetSize(Vector2f size) { m_scale = size; }


	@Override
	protected Component Clone() { return new GUIComponent(this); }
}
