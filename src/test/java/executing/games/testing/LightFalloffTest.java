package executing.games.testing;

import engine.ecs.EmptyScene;
import engine.rendering.Attenuation;

import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.Transformation;
import executing.components.lights.PointLight;
import executing.components.lights.SpotLight;
import executing.systems.rendererSystems.MeshRendererSystem;

import jamJar.core.math.vectors.Vector3f;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LightFalloffTest {

    /** A white floor seen from above, with a point light over its left half and a spot light over its right. */
    public static class FloorScene extends EmptyScene {
        @Override
        protected void OnSceneStart() {
            UseSystem(MeshRendererSystem.class);
            CreateEntity(new Transformation(new Vector3f(), new jamJar.core.math.Quaternion(), new Vector3f(10)), new MeshComponent(CreateQuad()), new Material());
            Attenuation attenuation = new Attenuation(1, 0.1f, 0.01f);
            CreateEntity(new PointLight(new Vector3f(1), 0.8f, attenuation, new Vector3f(-4, 2, 0)));
            CreateEntity(new SpotLight(new Vector3f(1), 0.8f, attenuation, new Vector3f(4, 2, 0), new Vector3f(0, -1, 0), 0.8f));
            GetCamera().GetTransformation().SetPosition(0, 6, 0);
            GetCamera().GetTransformation().SetRotation(new Vector3f(1, 0, 0), 90);
        }
    }

    private static int Brightest(SceneRun run, int x0, int x1) {
        int result = 0;
        for (int y = 0; y < 600; y++)
            for (int x = x0; x < x1; x++)
                result = Math.max(result, run.Pixel(x, y)[0]);
        return result;
    }

    @Test
    void PointAndSpotLightsFadeByTheirConstantLinearAndSquareTerms() {
        SceneRun run = new SceneRun(FloorScene.class, 2);
        run.Start();
        // Under the point light, 2 away: ambient 0.1 plus 0.8 / (1 + 0.1 * 2 + 0.01 * 2 * 2).
        assertEquals(190, Brightest(run, 0, 400), 6);
        // On the spot light's axis the same, plus a little of the point light from 8.25 away.
        assertEquals(210, Brightest(run, 400, 800), 6);
    }
}
