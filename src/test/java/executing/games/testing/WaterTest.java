/*
 * Checks that the water renderer sorts after the mesh renderer whatever order UseSystem is called
 * in, and that its quad covers the whole window.
 */
package executing.games.testing;

import engine.ecs.EmptyScene;

import executing.components.Material;
import executing.components.Transformation;
import executing.systems.rendererSystems.MeshRendererSystem;
import executing.systems.rendererSystems.WaterRendererSystem;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WaterTest {

    static float[] s_order = new float[2];

    public static class WaterScene extends EmptyScene {
        @Override
        protected void OnSceneStart() {
            // Used before the mesh renderer, it still runs after it.
            WaterRendererSystem water = UseSystem(WaterRendererSystem.class);
            // UseSystem returns the system in use, which is how its ordering value is read.
            s_order[1] = UseSystem(MeshRendererSystem.class).GetOrderingValue();
            s_order[0] = water.GetOrderingValue();
            CreateEntity(new Transformation(), new Material());
        }
    }

    @Test
    void DrawsTheWaterQuadAfterMeshes() throws Exception {
        SceneRun run = new SceneRun(WaterScene.class, 3);
        run.Start();
        // The ordering values recorded in OnSceneStart must put the water renderer above the mesh
        // renderer.
        assertTrue(s_order[0] > s_order[1], java.util.Arrays.toString(s_order));
        // The quad spans the window, over the black clear colour.
        assertEquals(800 * 600, run.Count(p -> p[0] + p[1] + p[2] > 300));
    }
}
