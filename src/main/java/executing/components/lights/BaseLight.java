/*
 * Holds the color and intensity every light component shares, plus a shadow setting fixed at
 * construction; each subclass names the shader class that draws it through GetShaderType.
 */
package executing.components.lights;

import engine.ecs.Component;
import engine.rendering.ShadowInfo;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.vectors.Vector3f;

public abstract class BaseLight extends Component {

    private Vector3f m_color;
    private float m_intensity;
    private final ShadowInfo m_shadowInfo;

    public BaseLight(Vector3f color, float intensity, ShadowInfo shadowInfo) {
        m_color = color;
        m_intensity = intensity;
        m_shadowInfo = shadowInfo;
    }

    /**
     * The copy gets its own color vector built from the original's, but shares the same ShadowInfo
     * object.
     */
    public BaseLight(BaseLight original) {
        m_color = new Vector3f(original.GetColor());
        m_intensity = original.GetIntensity();
        m_shadowInfo = original.GetShadowInfo();
    }

    public Vector3f GetColor() { return m_color; }

    public float GetIntensity() { return m_intensity; }

    public ShadowInfo GetShadowInfo() { return m_shadowInfo; }

    /**
     * Stores the given vector itself, so later changes to that vector show in this light.
     */
    public void SetColor(Vector3f color) { m_color = color; }

    public void SetIntensity(float intensity) { m_intensity = intensity; }

    public abstract Class<? extends Shader> GetShaderType();
}
