package executing.components;

import engine.ecs.Component;
import engine.ecs.Entity;

import jamJar.core.Console;
import jamJar.core.math.vectors.Vector3f;

//Note: Follower entities must have a Transformation Component
public class FollowerComponent extends Component {
	private final Entity m_follower;
	private final Vector3f m_followAxis;
	private boolean m_followRotation;


	/**
	 * The process exits if the follower lacks a Transformation. By default all three axes are
	 * followed and rotation is not.
	 */
	public FollowerComponent(Entity follower) {
		if (!follower.ContainsComponent(Transformation.class)) {
			Console.PrintError("A follower must have a Transformation Component.");
			System.exit(1);
		}

		m_follower = follower;
		m_followAxis = new Vector3f(1.0f);
		m_followRotation = false;
	}
	/**
	 * The follower entity is shared, but the copy gets its own axis vector. Switching axes on the
	 * copy leaves the original unchanged.
	 */
	public FollowerComponent(FollowerComponent other) {
		m_follower = other.GetFollower();
		m_followAxis = new Vector3f(other.GetFollowAxis());
		m_followRotation = other.CanFollowRotation();
	}



	//-- Getters
	public Entity GetFollower() {
		return m_follower;
	}
	/**
	 * Returns the live axis vector, so changing it alters this component.
	 */
	public Vector3f GetFollowAxis() {
		return m_followAxis;
	}
	public boolean CanFollowRotation() {
		return m_followRotation;
	}



	//-- Switches
	//When enabled, the Follower's Position will follow
	//  the Following Entity's Position in that axis.
	public void EnableFollowingInX() { m_followAxis.SetX(1.0f); }
	public void EnableFollowingInY() { m_followAxis.SetY(1.0f); }
	public void EnableFollowingInZ() { m_followAxis.SetZ(1.0f); }

	public void EnableRotationFollowing() { m_followRotation = true; }


	//When disabled, the Follower's Position will NOT follow
	//  the Following Entity's Position in that axis.
	public void DisableFollowingInX() { m_followAxis.SetX(0.0f); }
	public void DisableFollowingInY() { m_followAxis.SetY(0.0f); }
	public void DisableFollowingInZ() { m_followAxis.SetZ(0.0f); }

	public void DisableRotationFollowing() { m_followRotation = false; }


	@Override
	protected Component Clone() {
		return new FollowerComponent(this);
	}
}
