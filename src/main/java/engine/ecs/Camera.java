/*
 * Wraps an existing entity as a camera, sharing its ID, type ID and ECS, and reads that entity's
 * Transformation and Projection components to build view and view-projection matrices.
 * SetAsPrimary tracks a primary flag on each camera and registers the camera with the scene.
 * Removing either component is refused. Freeing the primary camera ends the process.
 */
package engine.ecs;

import executing.components.Projection;
import executing.components.Transformation;

import jamJar.core.Console;
import jamJar.core.math.matrices.Matrix4f;

public class Camera extends Entity {
	private final Scene m_scene;

	private boolean m_isPrimary;

	public Camera(Scene scene, Entity entity) {
		super(entity.GetID(), entity.GetTypeID(), entity.m_ecs);
		m_scene = scene;
		m_isPrimary = false;
	}

	public Transformation GetTransformation() {
		return GetComponent(Transformation.class);
	}

	public Projection GetProjection() {
		return GetComponent(Projection.class);
	}

	public Matrix4f GetViewMatrix() {
		// The view matrix undoes the camera's placement: it translates by the negated position and
		// then applies the conjugate rotation.
		Matrix4f positionMatrix = GetTransformation().GetPosition().Invert().ToPositionMatrix();
		Matrix4f rotationMatrix = GetTransformation().GetRotation().Conjugate().ToRotationMatrix();

		return rotationMatrix.Multiply(positionMatrix);
	}

	public Matrix4f GetViewProjection() {
		return GetProjection().GetMatrix().Multiply(GetViewMatrix());
	}

	public void SetTransformation(Transformation transformation) {
		SetComponent(transformation);
	}

	public void SetProjection(Projection projection) {
		SetComponent(projection);
	}

	public void SetProjection(float fieldOfView, float aspectRatio, float zNear, float zFar) {
		SetProjection(new Projection(fieldOfView, aspectRatio, zNear, zFar));
	}

	public void SetProjection(float left, float right, float bottom, float top, float near, float far) {
		SetProjection(new Projection(left, right, bottom, top, near, far));
	}

	public boolean IsPrimaryCamera() {
		return m_isPrimary;
	}

	public void SetAsPrimary() {
		// The old camera loses its primary flag before this one gains it.
		m_scene.GetCamera().m_isPrimary = false;
		m_isPrimary = true;
		m_scene.SetCamera(this);
	}

	@Override
	public <T extends Component> boolean RemoveComponent(Class<T> componentType) {
		// Both components stay because the matrix getters need them.
		if (componentType.equals(Transformation.class) || componentType.equals(Projection.class))
			return false;
		return super.RemoveComponent(componentType);
	}

	@Override
	public void Free() {
		if (m_isPrimary) {
			Console.PrintError("Cannot free primary camera.");
			System.exit(1);
		}

		super.Free();
	}
}
