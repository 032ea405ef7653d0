/*
 * Scene with one cube entity at (0, −0.1, 6), rotated −90 degrees about the right axis and drawn
 * with face culling off so its faces show from either side, lit by three spotlights in pure red,
 * green and blue placed at z = 4 and aimed along +z toward it. The camera gets keyboard movement
 * and mouse look.
 */
package executing.games.testing;

import engine.core.InputDevice;
import engine.ecs.Scene;
import engine.rendering.Attenuation;
import engine.rendering.RenderDevice;

import executing.components.KeyboardControl;
import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.MouseLookControl;
import executing.components.Transformation;
import executing.components.lights.SpotLight;
import executing.systems.rendererSystems.MeshRendererSystem;
import executing.systems.updaterSystems.KeyboardControlSystem;
import executing.systems.updaterSystems.MouseLookSystem;

import jamJar.core.math.Quaternion;
import jamJar.core.math.vectors.Vector3f;

public class RGBOnPaper extends Scene {
    @Override
    protected void OnSceneStart() {
        // Set Systems in use.
        UseSystem(MeshRendererSystem.class);
        UseSystem(KeyboardControlSystem.class);
        UseSystem(MouseLookSystem.class);

        // Create Cube as base object for the demo.
        CreateEntity(new Transformation(new Vector3f(0, -0.1f, 6),
                        new Quaternion(Vector3f.RIGHT, -90),
                        new Vector3f(1)),
                new MeshComponent(CreateCube(), RenderDevice.FaceCullingMode.NONE),
                new Material());

        // One cutoff shared by all three lights; they differ only in color and position.
        final float cutoff = 0.8f;
        // Red sits at x −0.3, green at y −0.4, blue at x 0.3, all at z = 4, two units short of the
        // cube's z, forming a small triangle facing it.
        CreateEntity(new SpotLight(new Vector3f(1, 0, 0), 0.8f, new Attenuation(0, 0, 0.2f), new Vector3f(-0.3f, 0.1f, 4.0f), new Vector3f(0, 0, 1), cutoff));
        CreateEntity(new SpotLight(new Vector3f(0, 1, 0), 0.8f, new Attenuation(0, 0, 0.2f), new Vector3f(0.0f, -0.4f, 4.0f), new Vector3f(0, 0, 1), cutoff));
        CreateEntity(new SpotLight(new Vector3f(0, 0, 1), 0.8f, new Attenuation(0, 0, 0.2f), new Vector3f(0.3f, 0.1f, 4.0f), new Vector3f(0, 0, 1), cutoff));

        // Creating Components for Camera to control it via keyboard and mouse.
        KeyboardControl cameraKeyboardControl = new KeyboardControl();
        GetCamera().AddComponent(cameraKeyboardControl);
        // Movement keys map to the FRONT, BACK, LEFT and RIGHT direction constants with value 10.
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.W, Vector3f.FRONT, 10f);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.S, Vector3f.BACK, 10f);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.A, Vector3f.LEFT, 10f);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.D, Vector3f.RIGHT, 10f);
        MouseLookControl mouseLookControl = new MouseLookControl(InputDevice.Key.ESCAPE);
        GetCamera().AddComponent(mouseLookControl);
    }

    @Override
    protected void OnSceneUpdate(InputDevice inputDevice, float delta) { }

    @Override
    protected void OnSceneExit() { }
}
