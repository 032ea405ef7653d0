/*
 * Holds an entity's mesh together with the face-culling mode it is drawn with; the mesh is fixed,
 * while the culling mode may change.
 */
package executing.components;

import engine.ecs.Component;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;

//The Mesh Component contains the Mesh
//  of an Entity.
public class MeshComponent extends Component {
	//-- Data Members
	private final Mesh m_mesh;
	private RenderDevice.FaceCullingMode m_faceCullingMode;


	public MeshComponent(Mesh mesh) {
		// When no mode is given, culling defaults to FaceCullingMode.INSIDE.
		this(mesh, RenderDevice.FaceCullingMode.INSIDE);
	}
	public MeshComponent(Mesh mesh, RenderDevice.FaceCullingMode faceCullingMode) {
		m_mesh = mesh;
		m_faceCullingMode = faceCullingMode;
	}


	//-- Getters
	public Mesh GetMesh() { return m_mesh; }
	public RenderDevice.FaceCullingMode GetFaceCullingMode() { return m_faceCullingMode; }

	//-- Setters
	public void SetFaceCullingMode(RenderDevice.FaceCullingMode faceCullingMode) { m_faceCullingMode = faceCullingMode; }


	@Override
	protected Component Clone() {
		// The clone shares the mesh and carries over the current culling mode, including one set
		// through SetFaceCullingMode.
		return new MeshComponent(m_mesh, m_faceCullingMode);
	}
}
