/*
 * Pairs a rotation axis with a speed, and only stores them.
 */
package executing.components;

import engine.ecs.Component;

import jamJar.core.math.vectors.Vector3f;

public class RotaterComponent extends Component{

    private Vector3f m_axis;
    private float m_speed;

    /**
     * Keeps the given axis object, unlike the copy constructor, which makes its own Vector3f.
     */
    public RotaterComponent(Vector3f axis, float speed){

        m_axis = axis;
        m_speed = speed;

    }

    public RotaterComponent(RotaterComponent other){

        m_axis = new Vector3f(other.GetAxis());
        m_speed = other.GetSpeed();

    }


    public Vector3f GetAxis(){ return m_axis; }
    public float GetSpeed(){ return m_speed; }

    public void SetAxis(Vector3f axis){ m_axis = axis; }
    public void SetSpeed(float speed){ m_speed = speed; }

    @Override
    protected Component Clone(){

        return new RotaterComponent(this);

    }

}
