package executing.components;

import engine.ecs.Component;
import engine.physics.Collider;

//The ColliderComponent is an Entity's representation for having a collider.
public class ColliderComponent extends Component {
	private final Collider m_collider;


	public ColliderComponent(Collider collider) {
		m_collider = collider;
	}
	/**
	 * The copy shares the same Collider object as the original; no new collider is created.
	 */
	public ColliderComponent(ColliderComponent other) {
		m_collider = other.m_collider;
	}


	//-- Getters
	public Collider GetCollider() { return m_collider; }


	@Override
	protected Component Clone() {
		return new ColliderComponent(this);
	}
}
