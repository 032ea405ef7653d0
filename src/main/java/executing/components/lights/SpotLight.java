/*
 * A point light that also carries a direction and a cutoff, inheriting position, attenuation and
 * the cached range, and drawn by the ForwardSpot shader.
 */
package executing.components.lights;

import engine.ecs.Component;
import engine.rendering.Attenuation;
import engine.rendering.shaderManagement.Shader;

import executing.shaders.forward.ForwardSpot;

import jamJar.core.math.vectors.Vector3f;

public class SpotLight extends PointLight {

    private Vector3f m_direction;
    private float m_cutoff;

    public SpotLight(Vector3f color, float intensity, Attenuation attenuation, Vector3f position, Vector3f direction, float cutoff) {
        super(color, intensity, attenuation, position);
        m_direction = direction;
        m_cutoff = cutoff;
    }

    /**
     * The PointLight copy constructor duplicates position, attenuation and range; only direction
     * and cutoff are handled here.
     */
    public SpotLight (SpotLight original) {
        super(original);
        m_direction = new Vector3f(original.GetDirection());
        m_cutoff = original.GetCutoff();
    }

    public Vector3f GetDirection() { return m_direction; }

    public float GetCutoff() { return m_cutoff; }

    public void SetDirection(Vector3f direction) { m_direction = direction; }

    /**
     * Cutoff does not feed CalcRange, so the range stays as it was.
     */
    public void SetCutoff(float cutoff) { m_cutoff = cutoff; }

    public Class<? extends Shader> GetShaderType() { return ForwardSpot.class; }

    protected Component Clone() { return new SpotLight(this); }
}
