/*
 * Wraps a fixed axis-aligned box as a collider, and transforming it returns a new collider rather
 * than changing this one.
 */
package engine.physics.colliders;

import engine.physics.AABB;
import engine.physics.Collider;

import executing.components.Transformation;

import jamJar.core.math.vectors.Vector3f;

public class AABBCollider extends Collider {

	private final AABB m_aabb;

	public AABBCollider() {
		m_aabb = new AABB(new Vector3f(-1.0f), new Vector3f(1.0f));
	}

	public AABBCollider(AABB aabb) {
		m_aabb = aabb;
	}

	public AABB GetAABB() {
		return m_aabb;
	}

	@Override
	public Collider Transform(Transformation transformation) {
		// Each extent is scaled and then offset by the position, so the default box under scale 2
		// at (5,0,0) spans (3,-2,-2) to (7,2,2).
		return new AABBCollider(new AABB(transformation.GetPosition().Add(transformation.GetScale().Multiply(m_aabb.GetMinExtents())), transformation.GetPosition().Add(transformation.GetScale().Multiply(m_aabb.GetMaxExtents()))));
	}

	@Override
	public AABB ToAABB() {
		return m_aabb;
	}

}
