/*
 * A light with a direction and a shadow setting built from fixed bounds, drawn by the
 * ForwardDirectional shader.
 */
package executing.components.lights;

import engine.ecs.Component;
import engine.rendering.ShadowInfo;
import engine.rendering.shaderManagement.Shader;

import executing.components.Projection;
import executing.shaders.forward.ForwardDirectional;

import jamJar.core.math.vectors.Vector3f;

public class DirectionalLight extends BaseLight{

    private Vector3f m_direction;

    public DirectionalLight(Vector3f color, float intensity, Vector3f direction) {
        // Each new light gets its own ShadowInfo whose Projection spans -40 to 40 on all three
        // bound pairs; lights made through the copy constructor share the original's instead.
        super(color,
                intensity,
                new ShadowInfo(new Projection(-40, 40,
                        -40, 40,
                        -40, 40)));
        m_direction = direction;
    }

    public DirectionalLight(DirectionalLight original) {
        super(original);
        // The direction is rebuilt as a new vector so the copy and the original do not share it.
        m_direction = new Vector3f(original.GetDirection());
    }

    public Vector3f GetDirection() { return m_direction; }

    public void SetDirection(Vector3f direction) { m_direction = direction; }

    public Class<? extends Shader> GetShaderType() { return ForwardDirectional.class; }

    public Component Clone() { return new DirectionalLight(this); }
}
