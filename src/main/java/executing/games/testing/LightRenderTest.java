/*
 * Scene that lays a textured, normal-mapped quad at y = −10 and scatters a 13 by 13 grid of
 * colored point lights just above it, with the camera moved by keyboard and mouse. The hue of each
 * light follows its column, so colors sweep across the grid.
 */
package executing.games.testing;

import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.Scene;
import engine.rendering.Attenuation;

import executing.components.KeyboardControl;
import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.MouseLookControl;
import executing.components.Transformation;
import executing.components.lights.PointLight;
import executing.systems.rendererSystems.MeshRendererSystem;
import executing.systems.updaterSystems.KeyboardControlSystem;
import executing.systems.updaterSystems.MouseLookSystem;

import jamJar.core.math.vectors.Vector3f;

public class LightRenderTest extends Scene {
    @Override
    protected void OnSceneStart() {
        // Set Systems in use.
        UseSystem(MeshRendererSystem.class);
        UseSystem(KeyboardControlSystem.class);
        UseSystem(MouseLookSystem.class);

        // Create Quad as base object for the demo.
        Entity quad = CreateEntity(new Transformation(), new MeshComponent(CreateQuad()), new Material());
        Transformation quadTransformation = quad.GetComponent(Transformation.class);
        quadTransformation.SetPosition(0, -10, 0);
        quadTransformation.SetScale(105);
        // Setting up quad's material.
        Material quadMaterial = quad.GetComponent(Material.class);
        quadMaterial.SetProperty("Texture", LoadTexture("bricks.jpg"));
        quadMaterial.SetProperty("NormalMap", LoadTexture("bricks_normal.jpg"));
        quadMaterial.SetProperty("Reflectivity", 0.5f);
        quadMaterial.SetProperty("Damping", 4f);

        // Creating Components for Camera to control it via keyboard and mouse.
        KeyboardControl cameraKeyboardControl = new KeyboardControl();
        // The component is attached first and configured afterwards; the binding calls below act
        // on the same object the camera holds.
        GetCamera().AddComponent(cameraKeyboardControl);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.W, Vector3f.FRONT, 20f);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.S, Vector3f.BACK, 20f);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.A, Vector3f.LEFT, 20f);
        cameraKeyboardControl.SetKeyControl(InputDevice.Key.D, Vector3f.RIGHT, 20f);
        MouseLookControl mouseLookControl = new MouseLookControl(InputDevice.Key.ESCAPE);
        GetCamera().AddComponent(mouseLookControl);

        // Lights.
        final int size = 6;

        // i and j each run from −6 to 6, giving 169 lights.
        for (int i = -size; i <= size; i++) {
            for (int j = -size; j <= size; j++) {
                // Maps column i from −6..6 onto 0..1, so the first component handed to ToRGB spans
                // 0 to 360; i = 0 gives 180.
                float hue = i / (size * 2.0f) + 0.5f;
                // Spacing 16.666666 is about 100/6, so the outer rows and columns sit near ±100 on
                // x and z, and y −9.5 puts every light half a unit above the quad.
                CreateEntity(new PointLight(new Vector3f(hue * 360, 1, 0.5f).ToRGB(), 0.8f, new Attenuation(0, 0, 0.4f), new Vector3f(i * 16.666666f, -9.5f, j * 16.666666f)));
            }
        }
    }

    @Override
    protected void OnSceneUpdate(InputDevice inputDevice, float delta) { }

    @Override
    protected void OnSceneExit() { }
}
