/*
 * A light at a position whose reach, m_range, is derived from attenuation, intensity and color;
 * each setter for one of those recomputes it, while position changes leave it alone.
 */
package executing.components.lights;

import engine.ecs.Component;
import engine.rendering.Attenuation;
import engine.rendering.shaderManagement.Shader;

import executing.shaders.forward.ForwardPoint;

import jamJar.core.math.vectors.Vector3f;

public class PointLight extends BaseLight {

    private Vector3f m_position;
    private Attenuation m_attenuation;
    private float m_range;

    public PointLight(Vector3f color, float intensity, Attenuation attenuation, Vector3f position) {
        // No shadow info; the base constructor sets fields directly, not through the overridden
        // setters, so CalcRange never runs before m_attenuation is set.
        super(color, intensity, null);
        m_position = position;
        m_attenuation = attenuation;
        m_range = CalcRange();
    }

    public PointLight (PointLight original) {
        super(original);
        m_position = new Vector3f(original.GetPosition());
        m_attenuation = new Attenuation(original.GetAttenuation());
        m_range = original.GetRange();
    }

    public Vector3f GetPosition() { return m_position; }

    public Attenuation GetAttenuation() { return m_attenuation; }

    public float GetRange() { return m_range; }

    public void SetPosition(Vector3f position) { m_position = position; }

    @Override
    public void SetColor(Vector3f color) { super.SetColor(color); m_range = CalcRange(); }

    @Override
    public void SetIntensity(float intensity) { super.SetIntensity(intensity); m_range = CalcRange(); }

    public void SetAttenuation(Attenuation attenuation) {
        m_attenuation = attenuation;
        m_range = CalcRange();
    }

    /**
     * Takes the larger root of exponent·d² + linear·d + (constant − 256·intensity·largest color
     * component) = 0; with constant 0, linear 0, exponent 0.4, intensity 0.8 and largest component
     * 1 it gives √327.68 / 0.8 ≈ 22.6.
     */
    public float CalcRange() {
        float exponent = m_attenuation.GetExponent();
        float linear = m_attenuation.GetLinear();
        float constant = m_attenuation.GetConstant() - 256 * GetIntensity() * GetColor().MaxAxis();

        return (-linear + jamJar.core.math.Math.Sqrt(linear * linear - 4 * exponent * constant)) / (2 * exponent);
    }

    public Class<? extends Shader> GetShaderType() { return ForwardPoint.class; }
    protected Component Clone() { return new PointLight(this); }
}
