/*
 * Turns entities with the mouse while the cursor is grabbed. A left click grabs the cursor and the
 * unlock key releases it. Each update reads the mouse position as a displacement from the centre,
 * applies yaw and pitch turns, then moves the cursor back to the centre.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.MouseLookControl;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

public class MouseLookSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", Transformation.class);
		AddComponentRequirement("Entity", MouseLookControl.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("Entity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			MouseLookControl mouseLookControl = entity.GetComponent(MouseLookControl.class);
			// The release check runs before the grab check, so a left click in the same update
			// grabs the cursor again.
			if (inputDevice.IsKeyDown(mouseLookControl.GetUnlockKey()))
				inputDevice.SetMouseGrabbed(false);
			if (inputDevice.IsMouseDown(InputDevice.MouseButton.LEFT)) {
				// Recentring before grabbing keeps the first reading from containing the cursor's
				// old offset.
				inputDevice.SetMousePosition(new Vector2f());
				inputDevice.SetMouseGrabbed(true);
			}
			if (inputDevice.IsMouseGrabbed()) {
				// The cursor is put back at the origin after each movement, so its position here
				// is the displacement since the last recentre.
				Vector2f deltaPos = inputDevice.GetMousePosition();
				boolean rotY = deltaPos.GetX() != 0;
				boolean rotX = deltaPos.GetY() != 0;
				if (rotY && mouseLookControl.CanYaw())
					transformation.Turn(new Vector3f(0, 1, 0), deltaPos.GetX() * mouseLookControl.GetMouseSensitivity() * 180);
				if (rotX && mouseLookControl.CanPitch())
					transformation.Turn(transformation.GetRotation().GetRight(), -deltaPos.GetY() * mouseLookControl.GetMouseSensitivity() * 180);
				// Recentring only happens after movement, so an idle cursor is left where it is.
				if (rotY || rotX)
					inputDevice.SetMousePosition(new Vector2f());
			}
		}
	}

}
