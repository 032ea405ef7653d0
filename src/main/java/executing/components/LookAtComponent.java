/*
 * Holds a target entity and a quaternion rotation offset; when the component is constructed, the
 * target must carry a Transformation component.
 */
package executing.components;

import engine.ecs.Component;
import engine.ecs.Entity;

import jamJar.core.Console;
import jamJar.core.math.Quaternion;

//Note: Targeted entities MUST have a Transformation Component
public class LookAtComponent extends Component {
	private Entity m_target;

	private Quaternion m_rotationOffset;


	public LookAtComponent(Entity target) {
		// When no offset is given, new Quaternion() is used.
		this(target, new Quaternion());
	}
	public LookAtComponent(Entity target, Quaternion rotationOffset) {
		// If the target lacks a Transformation component, an error is printed and the whole
		// process exits with status 1 instead of throwing.
		if (!target.ContainsComponent(Transformation.class)) {
			Console.PrintError("Target Entity must have a Transformation component.");
			System.exit(1);
		}

		m_target = target;
		m_rotationOffset = rotationOffset;
	}
	public LookAtComponent(LookAtComponent other) {
		m_target = other.GetTarget();
		// Shares the target entity but builds its own Quaternion from the other's offset, so
		// changing one offset in place leaves the other alone.
		m_rotationOffset = new Quaternion(other.GetRotationOffset());
	}



	//-- Getters
	public Entity GetTarget() {
		return m_target;
	}
	public Quaternion GetRotationOffset() { return m_rotationOffset; }



	//-- Setters
	public void SetTarget(Entity target) { m_target = target; }
	public void SetRotationOffset(Quaternion rotationOffset) { m_rotationOffset = rotationOffset; }



	@Override
	protected Component Clone() {
		return new LookAtComponent(this);
	}
}
