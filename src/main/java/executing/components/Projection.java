/*
 * Wraps a single projection matrix, built as a perspective or an orthographic matrix or taken as
 * given.
 */
package executing.components;

import engine.ecs.Component;

import jamJar.core.math.matrices.Matrix4f;

public class Projection extends Component {

    private Matrix4f m_matrix;

    public Projection(float fieldOfView, float aspectRatio, float zNear, float zFar){

        m_matrix = new Matrix4f().InitPerspective(fieldOfView,aspectRatio,zNear,zFar);

    }

    public Projection(float left, float right, float bottom, float top, float near, float far){

        m_matrix = new Matrix4f().InitOrthographic(left,right,bottom,top,near,far);

    }

    /**
     * Stores the caller's matrix itself, so later changes to it, or to what GetMatrix returns,
     * affect this component.
     */
    public Projection(Matrix4f projectionMatrix) { m_matrix = projectionMatrix; }

    public Matrix4f GetMatrix(){ return m_matrix; }

    public void SetMatrix(Matrix4f matrix){ m_matrix = matrix; }

    /**
     * Hands the clone a new Matrix4f built from this one rather than the same instance.
     */
    @Override
    protected Component Clone(){

        return new Projection(new Matrix4f(m_matrix));

    }

}
