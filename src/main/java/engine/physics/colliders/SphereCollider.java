/*
 * Represents a sphere collider by its center and radius, and gives transformed copies and an
 * enclosing axis-aligned box.
 */
package engine.physics.colliders;

import engine.physics.AABB;
import engine.physics.Collider;

import executing.components.Transformation;

import jamJar.core.math.vectors.Vector3f;

public class SphereCollider extends Collider {

	private final Vector3f m_center;
	private final float m_radius;

	public SphereCollider(Vector3f center, float radius) {
		m_center = center;
		m_radius = radius;
	}

	public Vector3f GetCenter() {
		return m_center;
	}

	public float GetRadius() {
		return m_radius;
	}

	@Override
	public Collider Transform(Transformation transformation) {
		// The center is offset but not scaled, and the radius takes the largest scale axis, so
		// radius 1 under scale (1,3,2) becomes 3.
		return new SphereCollider(m_center.Add(transformation.GetPosition()), m_radius * transformation.GetScale().MaxAxis());
	}

	@Override
	public AABB ToAABB() {
		return new AABB(m_center.Subtract(m_radius), m_center.Add(m_radius));
	}

}
