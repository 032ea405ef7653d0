/*
 * Stress-test scene that merges 100000 randomly placed cubes into one mesh drawn by a single
 * entity with a textured material, then adds a directional light and gives the camera mouse look
 * and WASD movement. Vertices and indices for every cube are built first, normals and tangents are
 * then derived from the full index array, and only after that is the mesh created.
 */
package executing.games.testing;

import engine.core.InputDevice;
import engine.ecs.Scene;
import engine.rendering.Mesh;
import engine.rendering.Vertex;
import engine.rendering.VertexList;

import executing.components.KeyboardControl;
import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.MouseLookControl;
import executing.components.Transformation;
import executing.components.lights.DirectionalLight;
import executing.systems.rendererSystems.MeshRendererSystem;
import executing.systems.updaterSystems.KeyboardControlSystem;
import executing.systems.updaterSystems.MouseLookSystem;

import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

public class CubeRenderTest extends Scene {
    @Override
    protected void OnSceneStart() {
        final int MESH_COUNT = 100000;

        VertexList vertexList = new VertexList();
        // Each cube has 12 triangles, so 36 index slots; 3,600,000 in total, well within int
        // range.
        int[] indices = new int[36 * MESH_COUNT];

        for (int i = 0; i < MESH_COUNT; i++) {
            // One offset per cube, each coordinate drawn from Random(-1000, 1000); the eight
            // corners below add it to ±1 corners, giving a cube two units wide around that point.
            Vector3f randPosition = new Vector3f(jamJar.core.math.Math.Random(-1000, 1000), jamJar.core.math.Math.Random(-1000, 1000), jamJar.core.math.Math.Random(-1000, 1000));
            // Vertices
            vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, -1).Add(randPosition), new Vector3f(1), new Vector2f(0, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, -1, -1).Add(randPosition), new Vector3f(1), new Vector2f(1, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, 1, -1).Add(randPosition), new Vector3f(1), new Vector2f(0, 1), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, 1, -1).Add(randPosition), new Vector3f(1), new Vector2f(1, 1), new Vector3f(), new Vector3f()));
            // The back four corners mirror the u coordinate of the front four.
            vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, 1).Add(randPosition), new Vector3f(1), new Vector2f(1, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, -1, 1).Add(randPosition), new Vector3f(1), new Vector2f(0, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, 1, 1).Add(randPosition), new Vector3f(1), new Vector2f(1, 1), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, 1, 1).Add(randPosition), new Vector3f(1), new Vector2f(0, 1), new Vector3f(), new Vector3f()));

            // Indices
            int[] indicesTemp = { 0, 2, 3,
                    3, 1, 0,
                    6, 4, 5,
                    7, 6, 5,
                    1, 3, 7,
                    7, 5, 1,
                    4, 6, 2,
                    0, 4, 2,
                    3, 2, 6,
                    6, 7, 3,
                    5, 4, 0,
                    0, 1, 5, };
            for (int j = 0; j < indicesTemp.length; j++) {
                // Shifts the local corner indices 0 to 7 past the vertices of earlier cubes, since
                // each cube appended eight; for cube 2, slots 72 to 107 refer to vertices 16 to
                // 23.
                indices[i * 36 + j] = indicesTemp[j] + i * 8;
            }
        }
        // Runs after the loop because it needs every index, and before CreateMesh so the mesh
        // receives the computed normals and tangents.
        vertexList.CalculateNormals(0, 3, indices);
        vertexList.CalculateTangents(0, 2, 4, indices);
        Mesh mesh = CreateMesh(vertexList, indices);

        // Create Entity with Transformation, MeshComponent and Material.
        Material material = new Material();
        material.SetProperty("Texture", LoadTexture("bricks2.jpg"));
        CreateEntity(new Transformation(), new MeshComponent(mesh), material);

        // Add Components to Camera.
        GetCamera().AddComponent(new MouseLookControl(InputDevice.Key.ESCAPE, 0.5f));
        // AddComponent hands back a KeyboardControl, which the key bindings below are set on.
        KeyboardControl keyboardControl = GetCamera().AddComponent(new KeyboardControl());
        // W and S move along +z and −z, A and D along −x and +x, each with the value 10.
        keyboardControl.SetKeyControl(InputDevice.Key.W, new Vector3f(0.0f, 0.0f, 1.0f), 10.0f);
        keyboardControl.SetKeyControl(InputDevice.Key.S, new Vector3f(0.0f, 0.0f, -1.0f), 10.0f);
        keyboardControl.SetKeyControl(InputDevice.Key.A, new Vector3f(-1.0f, 0.0f, 0.0f), 10.0f);
        keyboardControl.SetKeyControl(InputDevice.Key.D, new Vector3f(1.0f, 0.0f, 0.0f), 10.0f);

        // Create Light.
        CreateEntity(new DirectionalLight(new Vector3f(1.0f), 0.8f, new Vector3f(1, 1, 0)));

        // Use all required systems.
        UseSystem(MeshRendererSystem.class);
        UseSystem(KeyboardControlSystem.class);
        UseSystem(MouseLookSystem.class);
    }

    @Override
    protected void OnSceneUpdate(InputDevice inputDevice, float delta) { }

    @Override
    protected void OnSceneExit() { }
}
