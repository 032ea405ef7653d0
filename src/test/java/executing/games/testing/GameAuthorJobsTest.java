package executing.games.testing;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EventHandler;
import engine.ecs.EmptyScene;
import engine.physics.colliders.AABBCollider;
import engine.physics.colliders.SphereCollider;
import engine.rendering.HeightMap;
import engine.rendering.Mesh;
import engine.rendering.Vertex;
import engine.rendering.VertexList;

import executing.components.ColliderComponent;
import executing.components.FollowerComponent;
import executing.components.InteracteeComponent;
import executing.components.InteractorComponent;
import executing.components.LookAtComponent;
import executing.components.Transformation;
import executing.systems.updaterSystems.CollisionSystem;
import executing.systems.updaterSystems.FollowerSystem;
import executing.systems.updaterSystems.LookAtSystem;

import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.rendering.Bitmap;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** One game run of a scene that does what a game author would; each test checks one job. */
class GameAuthorJobsTest {

    static final Map<String, Object> s_seen = new HashMap<>();

    public static class AuthorScene extends EmptyScene {
        Entity m_box1, m_box2, m_ball1, m_ball2, m_follower;
        int[] m_hits = new int[4];
        int m_update;

        static int IndexCount(Mesh mesh) { return mesh.GetData().GetIndexCount(); }

        @Override
        protected void OnSceneStart() {
            UseSystem(CollisionSystem.class).AddInteractionType("player", "wall");
            UseSystem(LookAtSystem.class);
            UseSystem(FollowerSystem.class);

            // Boxes and balls ten units apart, each collider around its own entity, with four more
            // players near them so that the collision tree splits.
            m_box1 = CreateEntity(new Transformation(new Vector3f(-50, -50, -50)), new ColliderComponent(new AABBCollider()), new InteractorComponent("player"));
            m_box2 = CreateEntity(new Transformation(new Vector3f(-40, -50, -50)), new ColliderComponent(new AABBCollider()), new InteracteeComponent("wall"));
            m_ball1 = CreateEntity(new Transformation(new Vector3f(-50, -50, -20)), new ColliderComponent(new SphereCollider(new Vector3f(), 1)), new InteractorComponent("player"));
            m_ball2 = CreateEntity(new Transformation(new Vector3f(-40, -50, -20)), new ColliderComponent(new SphereCollider(new Vector3f(), 1)), new InteracteeComponent("wall"));
            for (int i = 0; i < 4; i++)
                CreateEntity(new Transformation(new Vector3f(-80, -80 + 5 * i, -80)), new ColliderComponent(new AABBCollider()), new InteractorComponent("player"));
            Entity[] colliding = { m_box1, m_box2, m_ball1, m_ball2 };
            for (int i = 0; i < colliding.length; i++) {
                int index = i;
                colliding[i].AddHandler("OnCollision", new EventHandler() {
                    @Override
                    public void OnRaise(Entity entity, Object... args) { m_hits[index]++; }
                });
            }

            Entity target = CreateEntity(new Transformation(new Vector3f(5, 0, 5)));
            s_seen.put("looker", CreateEntity(new Transformation(), new LookAtComponent(target)));
            m_follower = CreateEntity(new Transformation(new Vector3f(0, 9, 0)));
            FollowerComponent follow = new FollowerComponent(m_follower);
            follow.DisableFollowingInY();
            CreateEntity(new Transformation(new Vector3f(3, 4, 5)), follow);

            s_seen.put("pyramid", IndexCount(CreatePyramid()));
            s_seen.put("cone", IndexCount(CreateCone(30)));
            s_seen.put("cylinder", IndexCount(CreateCylinder(20)));
            s_seen.put("sphere", IndexCount(CreateSphere(10)));
            s_seen.put("terrain", CreateTerrain(new HeightMap(new float[][] { { 0, 0.5f, 0 }, { 0, 1, 0 }, { 0, 0.5f, 0 } })).GetData().GetVertexCount());
            VertexList triangle = new VertexList();
            for (Vector3f corner : new Vector3f[] { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1) })
                triangle.AddVertex(new Vertex(corner, new Vector3f(1), new Vector2f(0, 0), new Vector3f(0, 1, 0), new Vector3f()));
            s_seen.put("mesh", CreateMesh(triangle, 0, 1, 2).GetData().GetVertexCount());
            Bitmap bitmap = new Bitmap("./res/textures/left.png");
            s_seen.put("texture", CreateTexture(bitmap).GetData());
            s_seen.put("cubeMap", CreateCubeMap(bitmap, bitmap, bitmap, bitmap, bitmap, bitmap).GetData());
            try {
                LoadMesh("monkey.abc");
            } catch (RuntimeException e) {
                s_seen.put("loadMesh", e.getClass().getName());
            }

            DisplayDevice.GraphicsMode[] modes = GetAvailableGraphicsModes();
            s_seen.put("modes", modes);
            SetGraphicsMode(new DisplayDevice.GraphicsMode(modes[0].GetWidth(), modes[0].GetHeight(), modes[0].GetColorDepth(), modes[0].IsFullScreenCapable()), false);
            s_seen.put("selected", GetSelectedGraphicsMode());
            s_seen.put("size", new float[] { GraphicsWidth(), GraphicsHeight(), GraphicsAspectRatio() });
        }

        @Override
        protected void OnSceneUpdate(InputDevice input, float delta) {
            m_update++;
            if (m_update == 2) {
                s_seen.put("hitsApart", m_hits.clone());
                s_seen.put("follower", new Vector3f(m_follower.GetComponent(Transformation.class).GetPosition()));
                // Each pair moved to overlap.
                m_box2.GetComponent(Transformation.class).SetPosition(-48.5f, -50, -50);
                m_ball2.GetComponent(Transformation.class).SetPosition(-48.5f, -49, -20);
            }
            if (m_update == 3) {
                s_seen.put("hitsTogether", m_hits.clone());
                // The players moved across the tree, each box onto the other player's ball.
                m_hits = new int[4];
                m_box1.GetComponent(Transformation.class).SetPosition(50, 50, 50);
                m_ball1.GetComponent(Transformation.class).SetPosition(20, 20, 20);
                m_box2.GetComponent(Transformation.class).SetPosition(21.5f, 20, 20);
                m_ball2.GetComponent(Transformation.class).SetPosition(50.5f, 51.5f, 50);
                // The camera stepped back and turned right: the ray through the middle of the view
                // is its direction, wherever the camera stands.
                GetCamera().GetTransformation().SetPosition(0, 0, -10);
                GetCamera().GetTransformation().SetRotation(new Vector3f(0, 1, 0), 90);
                input.SetMouseX(0);
                input.SetMouseY(0);
            }
            if (m_update == 4) {
                s_seen.put("hitsMixed", m_hits.clone());
                s_seen.put("ray", GetMouseRay());
                input.SetMouseX(0.5f);
                input.SetMouseY(-0.25f);
                s_seen.put("mouse", input.GetMousePosition());
                s_seen.put("moving", new boolean[] { input.IsMouseMoving(), input.IsMouseMoving() });
            }
            Count("keyPressed", input.IsKeyPressed(InputDevice.Key.W));
            Count("keyReleased", input.IsKeyReleased(InputDevice.Key.W));
            Count("mousePressed", input.IsMousePressed(InputDevice.MouseButton.LEFT));
            Count("mouseReleased", input.IsMouseReleased(InputDevice.MouseButton.LEFT));
        }

        static void Count(String name, boolean edge) {
            if (edge)
                s_seen.merge(name, 1, (a, b) -> (Integer)a + 1);
        }
    }

    @BeforeAll
    static void RunTheGame() throws Exception {
        Robot robot = new Robot();
        new SceneRun(AuthorScene.class, 40) {
            @Override
            protected void OnFrame(int frame) {
                if (frame == 2) {
                    s_seen.put("title", GetAppTitle());
                    SetAppTitle("Author Game");
                    s_seen.put("newTitle", GetAppTitle());
                }
                if (frame == 10) robot.keyPress(KeyEvent.VK_W);
                if (frame == 16) robot.keyRelease(KeyEvent.VK_W);
                if (frame == 22) robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                if (frame == 28) robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            }
        }.Start();
    }

    @Test
    void CollisionsAreRaisedOnBothEntitiesOnlyWhenTheirCollidersMeet() {
        assertArrayEquals(new int[4], (int[])s_seen.get("hitsApart"));
        for (String moved : new String[] { "hitsTogether", "hitsMixed" }) {
            int[] together = (int[])s_seen.get(moved);
            for (int hits : together)
                assertTrue(hits > 0, moved + " " + java.util.Arrays.toString(together));
        }
    }

    @Test
    void LookAtTurnsTowardTheTargetAndFollowerTakesOnlyTheEnabledAxes() {
        Vector3f forward = Vector3f.FRONT.Rotate(((Entity)s_seen.get("looker")).GetComponent(Transformation.class).GetRotation());
        assertEquals(Math.sqrt(0.5), forward.GetX(), 1e-4);
        assertEquals(0, forward.GetY(), 1e-4);
        assertEquals(Math.sqrt(0.5), forward.GetZ(), 1e-4);
        Vector3f follower = (Vector3f)s_seen.get("follower");
        assertEquals(new Vector3f(3, 9, 5), follower, follower.GetX() + "," + follower.GetY() + "," + follower.GetZ());
    }

    @Test
    void GeometryIsBuiltToItsDetail() {
        assertEquals(18, s_seen.get("pyramid"));
        assertEquals(30 * 6, s_seen.get("cone"));
        assertEquals(20 * 12, s_seen.get("cylinder"));
        assertEquals(10 * 10 * 6 - 2 * 10 * 3, s_seen.get("sphere"));
        assertEquals(9, s_seen.get("terrain"));
        assertEquals(3, s_seen.get("mesh"));
        assertNotNull(s_seen.get("texture"));
        assertNotNull(s_seen.get("cubeMap"));
        assertEquals("engine.rendering.meshLoading.ModelLoader$UnsupportedFormatException", s_seen.get("loadMesh"));
    }

    @Test
    void DisplayReportsItsModeSizeTitleAndMouseRay() {
        DisplayDevice.GraphicsMode selected = (DisplayDevice.GraphicsMode)s_seen.get("selected");
        assertTrue(java.util.Arrays.asList((DisplayDevice.GraphicsMode[])s_seen.get("modes")).contains(selected));
        assertArrayEquals(new float[] { 800, 600, 800 / 600f }, (float[])s_seen.get("size"), 1e-4f);
        assertEquals(800, selected.GetWidth());
        assertEquals("Test Game", s_seen.get("title"));
        assertEquals("Author Game", s_seen.get("newTitle"));
        Vector3f ray = (Vector3f)s_seen.get("ray");
        assertEquals(1, ray.GetX(), 1e-3, ray.GetX() + "," + ray.GetY() + "," + ray.GetZ());
    }

    @Test
    void InputReportsEachEdgeOnceAndMovesTheMouse() {
        assertEquals(1, s_seen.get("keyPressed"));
        assertEquals(1, s_seen.get("keyReleased"));
        assertEquals(1, s_seen.get("mousePressed"));
        assertEquals(1, s_seen.get("mouseReleased"));
        Vector2f mouse = (Vector2f)s_seen.get("mouse");
        assertEquals(0.5f, mouse.GetX(), 0.01f);
        assertEquals(-0.25f, mouse.GetY(), 0.01f);
        assertArrayEquals(new boolean[] { true, false }, (boolean[])s_seen.get("moving"));
    }
}
