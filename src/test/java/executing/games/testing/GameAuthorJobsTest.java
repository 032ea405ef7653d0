/*
 * Runs a single 40-frame game before any test: first an author scene that sets up collisions,
 * look-at and follower entities, generated and loaded meshes and input checks, then a sky box
 * scene. Both scenes are created from their classes, so they report what they see through the
 * static map s_seen, keyed by name, and each test only reads those keys afterwards. A Robot
 * presses and releases W and the left mouse button at set frames. Frame 34 switches to the sky
 * scene, whose camera the frame callback then aims and whose middle pixel it samples.
 */
package executing.games.testing;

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
import executing.components.CubeMapComponent;
import executing.components.FollowerComponent;
import executing.components.InteracteeComponent;
import executing.components.InteractorComponent;
import executing.components.LookAtComponent;
import executing.components.Transformation;
import executing.systems.rendererSystems.SkyBoxRendererSystem;
import executing.systems.updaterSystems.CollisionSystem;
import executing.systems.updaterSystems.FollowerSystem;
import executing.systems.updaterSystems.LookAtSystem;

import jamJar.core.math.Quaternion;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.rendering.Bitmap;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** One game run of a scene that does what a game author would; each test checks one job. */
class GameAuthorJobsTest {

    /**
     * Written during the run by both scenes and by the frame callback, then read by the tests;
     * Count keeps its edge tallies here.
     */
    static final Map<String, Object> s_seen = new HashMap<>();

    /** The six sky box faces, each one plain colour, in a folder of their own. */
    static final String[] s_faces = { "right", "left", "top", "bottom", "back", "front" };
    /**
     * In the order of s_faces; the sky test expects entry 0, the right face, along x and entry 2,
     * the top face, along y.
     */
    static final int[][] s_faceColours = { { 255, 0, 0 }, { 0, 255, 0 }, { 0, 0, 255 }, { 255, 255, 0 }, { 0, 255, 255 }, { 255, 0, 255 } };
    @TempDir
    static Path s_sky;

    public static class AuthorScene extends EmptyScene {
        Entity m_box1, m_box2, m_ball1, m_ball2, m_follower, m_turner;
        /**
         * Indexed as in the colliding array below: box1, box2, ball1, ball2. The handlers read
         * this field on each call, so swapping in a new array restarts every count.
         */
        int[] m_hits = new int[4];
        /**
         * Counts update calls; updates 2, 3 and 4 each record results and move entities.
         */
        int m_update;

        static int IndexCount(Mesh mesh) { return mesh.GetData().GetIndexCount(); }

        @Override
        protected void OnSceneStart() {
            // Player interactors against wall interactees; each collision pair below has one of
            // each.
            UseSystem(CollisionSystem.class).AddInteractionType("player", "wall");
            // Used again, the system keeps the interaction it was given.
            UseSystem(CollisionSystem.class);
            UseSystem(LookAtSystem.class);
            UseSystem(FollowerSystem.class);

            // Each collider around its own entity. The player ball's bounding box overlaps the wall
            // ball's and the wall box's corner while the colliders do not touch; the player box is
            // far from both. Four more players near them make the collision tree split.
            m_box1 = CreateEntity(new Transformation(new Vector3f(-50, -50, -50)), new ColliderComponent(new AABBCollider()), new InteractorComponent("player"));
            m_box2 = CreateEntity(new Transformation(new Vector3f(-48.2f, -51.8f, -21.8f)), new ColliderComponent(new AABBCollider()), new InteracteeComponent("wall"));
            m_ball1 = CreateEntity(new Transformation(new Vector3f(-50, -50, -20)), new ColliderComponent(new SphereCollider(new Vector3f(), 1)), new InteractorComponent("player"));
            // With centres 1.5 apart on each axis, the balls are about 2.6 apart, beyond their
            // radius sum of 2, while their boxes, each 2 wide, overlap by 0.5 on each axis.
            m_ball2 = CreateEntity(new Transformation(new Vector3f(-48.5f, -48.5f, -18.5f)), new ColliderComponent(new SphereCollider(new Vector3f(), 1)), new InteracteeComponent("wall"));
            for (int i = 0; i < 4; i++)
                CreateEntity(new Transformation(new Vector3f(-80, -80 + 5 * i, -80)), new ColliderComponent(new AABBCollider()), new InteractorComponent("player"));
            Entity[] colliding = { m_box1, m_box2, m_ball1, m_ball2 };
            for (int i = 0; i < colliding.length; i++) {
                // A copy for each iteration, since the anonymous handler can only capture an
                // effectively final local.
                int index = i;
                colliding[i].AddHandler("OnCollision", new EventHandler() {
                    @Override
                    public void OnRaise(Entity entity, Object... args) { m_hits[index]++; }
                });
            }

            Entity target = CreateEntity(new Transformation(new Vector3f(5, 0, 5)));
            // The looker is at the origin and the target at (5, 0, 5), so its forward should
            // become (√0.5, 0, √0.5).
            s_seen.put("looker", CreateEntity(new Transformation(), new LookAtComponent(target)));
            m_follower = CreateEntity(new Transformation(new Vector3f(0, 9, 0)));
            FollowerComponent follow = new FollowerComponent(m_follower);
            // The test expects m_follower to reach (3, 9, 5): it takes x and z from the followed
            // entity at (3, 4, 5) and keeps its own y of 9.
            follow.DisableFollowingInY();
            // A quarter turn about y; with rotation following, the turner should face +x, while
            // m_follower, without it, keeps facing front.
            Quaternion turned = new Quaternion(new Vector3f(0, 1, 0), 90);
            CreateEntity(new Transformation(new Vector3f(3, 4, 5), turned, new Vector3f(1)), follow);
            m_turner = CreateEntity(new Transformation());
            FollowerComponent turning = new FollowerComponent(m_turner);
            turning.EnableRotationFollowing();
            CreateEntity(new Transformation(new Vector3f(), turned, new Vector3f(1)), turning);

            s_seen.put("pyramid", IndexCount(CreatePyramid()));
            s_seen.put("cone", IndexCount(CreateCone(30)));
            s_seen.put("cylinder", IndexCount(CreateCylinder(20)));
            s_seen.put("sphere", IndexCount(CreateSphere(10)));
            // A 3 by 3 height map gives 9 vertices.
            s_seen.put("terrain", CreateTerrain(new HeightMap(new float[][] { { 0, 0.5f, 0 }, { 0, 1, 0 }, { 0, 0.5f, 0 } })).GetData().GetVertexCount());
            VertexList triangle = new VertexList();
            for (Vector3f corner : new Vector3f[] { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1) })
                triangle.AddVertex(new Vertex(corner, new Vector3f(1), new Vector2f(0, 0), new Vector3f(0, 1, 0), new Vector3f()));
            s_seen.put("mesh", CreateMesh(triangle, 0, 1, 2).GetData().GetVertexCount());
            try {
                // Expected to fail on its extension; the exception's class name is recorded for
                // the test.
                LoadMesh("monkey.abc");
            } catch (RuntimeException e) {
                s_seen.put("loadMesh", e.getClass().getName());
            }
        }

        @Override
        protected void OnSceneUpdate(InputDevice input, float delta) {
            m_update++;
            // Update 2: everything is recorded before anything moves, so hitsApart should still be
            // all zeros.
            if (m_update == 2) {
                s_seen.put("hitsApart", m_hits.clone());
                s_seen.put("follower", new Vector3f(m_follower.GetComponent(Transformation.class).GetPosition()));
                s_seen.put("followerForward", Vector3f.FRONT.Rotate(m_follower.GetComponent(Transformation.class).GetRotation()));
                s_seen.put("turnerForward", Vector3f.FRONT.Rotate(m_turner.GetComponent(Transformation.class).GetRotation()));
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
                // Box1 at (50, 50, 50) meets ball2 at (50.5, 51.5, 50), and ball1 at (20, 20, 20)
                // meets box2 at (21.5, 20, 20).
                m_ball2.GetComponent(Transformation.class).SetPosition(50.5f, 51.5f, 50);
                // The camera stepped back and turned right: the ray through the middle of the view
                // is its direction, wherever the camera stands.
                GetCamera().GetTransformation().SetPosition(0, 0, -10);
                GetCamera().GetTransformation().SetRotation(new Vector3f(0, 1, 0), 90);
                // The mouse at 0, 0 is the middle of the view; a quarter turn about y points the
                // camera along +x, which is why the ray test expects x to be 1.
                input.SetMouseX(0);
                input.SetMouseY(0);
            }
            if (m_update == 4) {
                // Update 4 records the hits, and the ray made with the camera and mouse that were
                // set in update 3.
                s_seen.put("hitsMixed", m_hits.clone());
                s_seen.put("ray", GetMouseRay());
                input.SetMouseX(0.5f);
                input.SetMouseY(-0.25f);
                s_seen.put("mouse", input.GetMousePosition());
                // Two calls in one update: the test expects only the first to report the move.
                s_seen.put("moving", new boolean[] { input.IsMouseMoving(), input.IsMouseMoving() });
            }
            // Counted only when true; the key is held from frame 10 to 16, yet each edge should be
            // reported once.
            Count("keyPressed", input.IsKeyPressed(InputDevice.Key.W));
            Count("keyReleased", input.IsKeyReleased(InputDevice.Key.W));
            Count("mousePressed", input.IsMousePressed(InputDevice.MouseButton.LEFT));
            Count("mouseReleased", input.IsMouseReleased(InputDevice.MouseButton.LEFT));
        }

        /**
         * Adds one for each true edge: merge puts 1 on the first call and adds 1 to the stored
         * count after that.
         */
        static void Count(String name, boolean edge) {
            if (edge)
                s_seen.merge(name, 1, (a, b) -> (Integer)a + 1);
        }
    }

    /** A sky box made by CreateCubeMap around the origin, and one loaded by LoadCubeMap around z 100. */
    public static class SkyScene extends EmptyScene {
        /**
         * Set on start, so the frame callback can reach the running sky scene's camera.
         */
        static SkyScene s_last;

        @Override
        protected void OnSceneStart() {
            s_last = this;
            UseSystem(SkyBoxRendererSystem.class);
            // The Bitmaps below are read by full path from the textures folder.
            SetFilePath(s_sky.toString());
            Bitmap[] faces = new Bitmap[6];
            for (int i = 0; i < 6; i++)
                faces[i] = new Bitmap(s_sky + "/textures/" + s_faces[i] + ".png");
            // The faces are passed as left, right, bottom, top, back, front, the same order as the
            // names given to LoadCubeMap below.
            CreateEntity(new Transformation(new Vector3f(), new Quaternion(), new Vector3f(10)),
                    new CubeMapComponent(CreateCubeMap(faces[1], faces[0], faces[3], faces[2], faces[4], faces[5])));
            CreateEntity(new Transformation(new Vector3f(0, 0, 100), new Quaternion(), new Vector3f(10)),
                    new CubeMapComponent(LoadCubeMap("left.png", "right.png", "bottom.png", "top.png", "back.png", "front.png")));
            // A cube map made after both keeps to its own texture.
            CreateCubeMap(faces[4], faces[4], faces[4], faces[4], faces[4], faces[4]);
        }
    }

    @BeforeAll
    static void RunTheGame() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Copied for each iteration so the lambda can use it; each texture is one opaque
            // colour packed as alpha, red, green, blue.
            int[] colour = s_faceColours[i];
            SceneRun.WriteTexture(s_sky, s_faces[i] + ".png", 4, 4, (x, y) -> 0xFF000000 | colour[0] << 16 | colour[1] << 8 | colour[2]);
        }
        Robot robot = new Robot();
        // 40 frames; OnFrame gets each frame's number.
        new SceneRun(AuthorScene.class, 40) {
            @Override
            protected void OnFrame(int frame) {
                if (frame == 10) robot.keyPress(KeyEvent.VK_W);
                if (frame == 16) robot.keyRelease(KeyEvent.VK_W);
                if (frame == 22) robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                if (frame == 28) robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                if (frame == 34)
                    ChangeScene(SkyScene.class);
                if (frame > 34 && frame <= 38)
                    s_seen.put("sky" + (frame - 35), Pixel(400, 300));
                if (frame >= 34 && frame < 38) {
                    // Inside the created sky box, then the loaded one, looking along +x and then +y.
                    Transformation camera = SkyScene.s_last.GetCamera().GetTransformation();
                    // Frames 34 and 35 stand at the origin and 36 and 37 at z 100; even frames
                    // look along +x and odd ones along +y. Each sample shows the view set one
                    // frame before, so sky0 and sky2 look along x, and sky1 and sky3 along y.
                    camera.SetPosition(0, 0, frame < 36 ? 0 : 100);
                    if (frame % 2 == 0)
                        camera.SetRotation(new Vector3f(0, 1, 0), 90);
                    else
                        camera.SetRotation(new Vector3f(1, 0, 0), -90);
                }
            }
        }.Start();
    }

    @Test
    void CollisionsAreRaisedOnBothEntitiesOnlyWhenTheirCollidersMeet() {
        // At update 2 only the bounding boxes overlapped, so there should be no hits.
        assertArrayEquals(new int[4], (int[])s_seen.get("hitsApart"));
        for (String moved : new String[] { "hitsTogether", "hitsMixed" }) {
            int[] together = (int[])s_seen.get(moved);
            // Every entity of each pair must have counted at least one hit.
            for (int hits : together)
                assertTrue(hits > 0, moved + " " + java.util.Arrays.toString(together));
        }
    }

    @Test
    void LookAtTurnsTowardTheTargetAndFollowerTakesOnlyWhatIsEnabled() {
        Vector3f forward = Vector3f.FRONT.Rotate(((Entity)s_seen.get("looker")).GetComponent(Transformation.class).GetRotation());
        assertEquals(Math.sqrt(0.5), forward.GetX(), 1e-4);
        assertEquals(0, forward.GetY(), 1e-4);
        assertEquals(Math.sqrt(0.5), forward.GetZ(), 1e-4);
        Vector3f follower = (Vector3f)s_seen.get("follower");
        assertEquals(new Vector3f(3, 9, 5), follower, follower.GetX() + "," + follower.GetY() + "," + follower.GetZ());
        // Rotation is followed only where it is enabled.
        assertEquals(Vector3f.FRONT, s_seen.get("followerForward"));
        Vector3f turner = (Vector3f)s_seen.get("turnerForward");
        assertEquals(1, turner.GetX(), 1e-4, turner.GetX() + "," + turner.GetY() + "," + turner.GetZ());
    }

    @Test
    void GeometryIsBuiltToItsDetail() {
        assertEquals(18, s_seen.get("pyramid"));
        // Index counts grow with detail: 6 per step for the cone and 12 for the cylinder.
        assertEquals(30 * 6, s_seen.get("cone"));
        assertEquals(20 * 12, s_seen.get("cylinder"));
        // For detail 10: 600 minus 60 leaves 540 indices.
        assertEquals(10 * 10 * 6 - 2 * 10 * 3, s_seen.get("sphere"));
        assertEquals(9, s_seen.get("terrain"));
        assertEquals(3, s_seen.get("mesh"));
        // A nested class name carries a dollar sign after its outer class.
        assertEquals("engine.rendering.meshLoading.ModelLoader$UnsupportedFormatException", s_seen.get("loadMesh"));
    }

    @Test
    void MouseRayThroughTheMiddleIsTheCameraDirection() {
        Vector3f ray = (Vector3f)s_seen.get("ray");
        assertEquals(1, ray.GetX(), 1e-3, ray.GetX() + "," + ray.GetY() + "," + ray.GetZ());
    }

    @Test
    void CreatedAndLoadedSkyBoxesShowTheRightFaceAlongXAndTheTopAlongY() {
        for (int view = 0; view < 4; view++)
            assertArrayEquals(s_faceColours[view % 2 == 0 ? 0 : 2], (int[])s_seen.get("sky" + view), "view " + view + ": " + java.util.Arrays.toString((int[])s_seen.get("sky" + view)));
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
        // Moving is reported on the first call after the mouse is set, but not on the second.
        assertArrayEquals(new boolean[] { true, false }, (boolean[])s_seen.get("moving"));
    }
}
