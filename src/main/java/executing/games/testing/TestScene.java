/*
 * Builds a demo scene when it starts, then reacts to a few keys each frame. OnSceneStart registers
 * the updater and renderer systems. It then creates a textured terrain, a cube-mapped skybox,
 * several meshes with materials, a row of spheres and a directional light, and gives the scene
 * camera a projection, WASD movement, mouse look and a follower link to the skybox. The loop that
 * places the spheres also fills one looping Animation attached to the monkey mesh, which is
 * started only after all frames exist. OnSceneUpdate flips three boolean render settings on key
 * presses, and OnSceneExit does nothing.
 */
package executing.games.testing;

import engine.core.InputDevice;
import engine.core.InputDevice.Key;
import engine.ecs.Entity;
import engine.ecs.Scene;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;

import executing.components.Animation;
import executing.components.CubeMapComponent;
import executing.components.FollowerComponent;
import executing.components.KeyboardControl;
import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.MouseLookControl;
import executing.components.Projection;
import executing.components.RotaterComponent;
import executing.components.Transformation;
import executing.components.lights.DirectionalLight;
import executing.systems.rendererSystems.MeshRendererSystem;
import executing.systems.rendererSystems.SkyBoxRendererSystem;
import executing.systems.updaterSystems.AnimationSystem;
import executing.systems.updaterSystems.AudioManagerSystem;
import executing.systems.updaterSystems.FollowerSystem;
import executing.systems.updaterSystems.KeyboardControlSystem;
import executing.systems.updaterSystems.LookAtSystem;
import executing.systems.updaterSystems.MouseLookSystem;
import executing.systems.updaterSystems.RotaterSystem;

import jamJar.core.math.Quaternion;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

import static jamJar.core.math.Math.Sin;

public class TestScene extends Scene
{

    @Override
    protected void OnSceneStart()
    {
        UseSystem(AnimationSystem.class);
        UseSystem(AudioManagerSystem.class);
        UseSystem(LookAtSystem.class);
        UseSystem(RotaterSystem.class);
        UseSystem(FollowerSystem.class);
        UseSystem(SkyBoxRendererSystem.class);
        UseSystem(MeshRendererSystem.class);
        UseSystem(KeyboardControlSystem.class);
        UseSystem(MouseLookSystem.class);

        // The terrain Transformation and Material are kept in locals so they can still be adjusted
        // after CreateEntity receives them.
        Transformation terrainTransformation = new Transformation();
        Mesh terrainMesh = LoadTerrain("heightMap.png");
        Material terrainMaterial = new Material();
        CreateEntity(terrainTransformation, new MeshComponent(terrainMesh), terrainMaterial);
        terrainTransformation.SetScale(40f);
        terrainTransformation.SetPosition(0, -10, 0);
        terrainMaterial.SetProperty("Texture", LoadTexture("bricks2.jpg"));
        terrainMaterial.SetProperty("NormalMap", LoadTexture("bricks2_normal.png"));
        // Reflectivity 1 and Damping 8 are the same values given to the monkey and UFO materials
        // below.
        terrainMaterial.SetProperty("Reflectivity", 1f);
        terrainMaterial.SetProperty("Damping", 8f);
        terrainMaterial.SetProperty("TilingFactor", new Vector2f(10, 10));

        // Skybox
        Entity skyBox = CreateEntity(new Transformation(),
                new CubeMapComponent(
                        LoadCubeMap("left.png", "right.png",
                                "bottom.png", "top.png",
                                "back.png", "front.png")
                )
        );
        // The skybox entity is kept in a local because the camera's FollowerComponent refers to it
        // further down.
        skyBox.GetComponent(Transformation.class).SetScale(1000);

        Material monkey3Material = new Material();
        Entity monkey3 = CreateEntity(
                new Transformation(new Vector3f(-5, -5, 0)),
                new MeshComponent(LoadMesh("monkey3.obj")),
                monkey3Material
        );
        monkey3Material.SetProperty("Color", new Vector3f(0.5f, 0, 1));
        monkey3Material.SetProperty("Reflectivity", 1f);
        monkey3Material.SetProperty("Damping", 8f);
        Animation monkeyAnimation = new Animation();
        monkeyAnimation.SetLooping(true);
        monkey3.AddComponent(monkeyAnimation);

        Material ufoMaterial = new Material();
        Entity ufo = CreateEntity(
                new Transformation(new Vector3f(5, -5, 0)),
                new MeshComponent(LoadMesh("wing_ring/orange_ufo.x")),
                ufoMaterial
        );
        ufoMaterial.SetProperty("Reflectivity", 1f);
        ufoMaterial.SetProperty("Damping", 8f);
        // The UFO and the plane get the same RotaterComponent, axis (0, 1, 0) and value 100, so
        // RotaterSystem treats them alike about the Y axis.
        ufo.AddComponent(new RotaterComponent(new Vector3f(0, 1, 0), 100f));

        Material planeMaterial = new Material();
        Entity plane = CreateEntity(
                new Transformation(new Vector3f(-2, -5, 0), new Quaternion(), new Vector3f(0.1f)),
                new MeshComponent(LoadMesh("wing_ring/plane.x")),
                planeMaterial
        );
        planeMaterial.SetProperty("Texture", LoadTexture("wing_ring/F15.bmp"));
        plane.AddComponent(new RotaterComponent(new Vector3f(0, 1, 0), 100f));

        CreateEntity(new Transformation(new Vector3f(-2, -3, -3)), new MeshComponent(CreateCube()), new Material());

        GetCamera().SetProjection(new Projection(70f, GraphicsAspectRatio(), 0.1f, 10000f));

        KeyboardControl cameraKeyboardControl = new KeyboardControl();
        GetCamera().AddComponent(cameraKeyboardControl);
        // All four keys use the value 10, so W/S and A/D pair opposite directions with equal
        // weight.
        cameraKeyboardControl.SetKeyControl(Key.W, Vector3f.FRONT, 10f);
        cameraKeyboardControl.SetKeyControl(Key.S, Vector3f.BACK, 10f);
        cameraKeyboardControl.SetKeyControl(Key.A, Vector3f.LEFT, 10f);
        cameraKeyboardControl.SetKeyControl(Key.D, Vector3f.RIGHT, 10f);

        MouseLookControl mouseLookControl = new MouseLookControl(Key.ESCAPE);
        GetCamera().AddComponent(mouseLookControl);

        GetCamera().AddComponent(new FollowerComponent(skyBox));

        CreateEntity(new DirectionalLight(new Vector3f(1), 0.8f, new Vector3f(1, 1, -0.5f)));

        // MonkeyCount >> 1 is 12, so i runs from -12 to 11, which gives 24 spheres and 24
        // animation frames, not 25.
        int MonkeyCount = 25;
        // The duration is set before any frames are added, and Play is called only after the loop
        // has added all of them.
        monkeyAnimation.SetDuration(10);
        for(int i = -(MonkeyCount >> 1); i < (MonkeyCount >> 1); i++)
        {
            // hue = i / 12.5 * 0.5 + 0.5, so i = -12 gives 0.02 and i = 11 gives 0.94; the color
            // step multiplies these by 360, giving 7.2 and 338.4.
            float hue = (i / (MonkeyCount / 2f)) * 0.5f + 0.5f;
            // x steps by 5 from -60 to 55. Both y = 5 + 10 * Sin(i * 100) and the uniform scale
            // 1.5 + Sin(i * 100) depend on the same sine, so with sine in -1..1, y stays within
            // -5..15 and the scale within 0.5..2.5. The Y-axis rotation is i/25 of 360, for
            // example -172.8 when i = -12.
            Transformation t = new Transformation(new Vector3f(i * 5, 5 + 10 * Sin(i * 100), 0), new Quaternion(new Vector3f(0, 1, 0), (i / (float)MonkeyCount) * 360f), new Vector3f(1.5f + Sin(i * 100)));
            // The same Transformation object is passed to the animation as a frame and to the
            // sphere entity below, and the first argument is 1 for every frame.
            monkeyAnimation.AddFrame(1, t);
            Material m = new Material();
            // The vector (hue in degrees, 1, 0.5) goes through ToRGB before being stored as the
            // sphere's Color.
            m.SetProperty("Color", new Vector3f(hue * 360f, 1f, 0.5f).ToRGB());
            CreateEntity(t, new MeshComponent(CreateSphere()), m);
        }

        Transformation t = new Transformation();
        // Face culling is turned off for this quad, so both of its sides are drawn. The quad is
        // then moved to y = -20, below the terrain at y = -10.
        CreateEntity(t, new MeshComponent(CreateQuad(), RenderDevice.FaceCullingMode.NONE), new Material());
        t.SetPosition(0, -20, 0);
        monkeyAnimation.Play();
    }

    @Override
    protected void OnSceneUpdate(InputDevice inputDevice, float delta)
    {
        // GetSetting's second argument is the default, so if NormalMapping was never set, the
        // first N press stores false.
        if(inputDevice.IsKeyPressed(Key.N))
        {
            SetSetting("NormalMapping", !GetSetting("NormalMapping", true));
        }

        if(inputDevice.IsKeyPressed(Key.L))
        {
            SetSetting("Lighting", !GetSetting("Lighting", true));
        }

        // NUM3 toggles Shadows the same way, also starting from a default of true.
        if(inputDevice.IsKeyPressed(Key.NUM3))
        {
            SetSetting("Shadows", !GetSetting("Shadows", true));
        }
    }

    @Override
    protected void OnSceneExit()
    {

    }
}
