/*
 * Immutable holder of a single projection, exposed through one getter.
 */
package engine.rendering;

import executing.components.Projection;

public class ShadowInfo {

	private final Projection m_projection;

	public ShadowInfo(Projection projection) {
		m_projection = projection;
	}

	public Projection GetProjection() {
		return m_projection;
	}

}
