/*
 * Scene whose start, update and exit hooks all do nothing.
 */
package engine.ecs;

import engine.core.InputDevice;

public class EmptyScene extends Scene {

	@Override
	protected void OnSceneStart() {
		
	}

	@Override
	protected void OnSceneUpdate(InputDevice inputDevice, float delta) {
		
	}

	@Override
	protected void OnSceneExit() {
		
	}

}
