/*
 * Attaches a cube map to an entity; the copy constructor and Clone share the same CubeMap
 * reference rather than building a new one.
 */
package executing.components;

import engine.ecs.Component;
import engine.rendering.CubeMap;

public class CubeMapComponent extends Component {
	private final CubeMap m_cubeMap;

	public CubeMapComponent(CubeMap cubeMap) {
		m_cubeMap = cubeMap;
	}
	public CubeMapComponent(CubeMapComponent other) {
		m_cubeMap = other.GetCubeMap();
	}



	//-- Getters

	public CubeMap GetCubeMap() { return m_cubeMap; }




	@Override
	protected Component Clone() { return new CubeMapComponent(this); }
}
