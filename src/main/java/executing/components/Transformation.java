/*
 * Holds an entity's position, rotation and scale, optionally chained under a parent
 * Transformation, and turns them into a matrix. ToMatrix caches the local matrix and rebuilds it
 * only when HasChanged finds the fields differ from snapshots taken at the last rebuild, then
 * prepends the parent's matrix, fetched again on every call. The three value fields are final, and
 * every setter or relative change writes into them in place. The getters combine with the parent's
 * values by addition and multiplication, not through the parent matrix.
 */
package executing.components;

import engine.ecs.Component;

import jamJar.core.math.Quaternion;
import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector3f;

import java.util.Objects;

public class Transformation extends Component {

    /**
     * Last matrix obtained from the parent, or identity when there is none; ToMatrix refreshes it
     * while a parent is set.
     */
    private Transformation m_parent;
    private Matrix4f m_parentMatrix;

    /**
     * Snapshots of position, rotation and scale from the last matrix rebuild, null until then.
     */
    private Vector3f m_oldPosition;
    private Quaternion m_oldRotation;
    private Vector3f m_oldScale;

    private final Vector3f m_position;
    private final Quaternion m_rotation;
    private final Vector3f m_scale;

    /**
     * Cached local matrix; it stays null until the first ToMatrix call, which forces the first
     * build.
     */
    private Matrix4f m_matrix;

    public Transformation(){

        this(new Vector3f());

    }

    public Transformation(Vector3f position){

        this(position,new Quaternion(),new Vector3f(1));

    }

    /**
     * Keeps the given objects themselves, and since the setters mutate them in place, the caller
     * sees every later change.
     */
    public Transformation(Vector3f position, Quaternion rotation, Vector3f scale){

        m_position = position;
        m_rotation = rotation;
        m_scale = scale;

        m_oldPosition = null;
        m_oldRotation = null;
        m_oldScale = null;

        m_parent = null;
        m_parentMatrix = new Matrix4f().InitIdentity();

    }

    private boolean HasChanged(){

        if(m_matrix == null) return true;

        if(m_oldPosition == null){

            m_oldPosition = new Vector3f(m_position);
            m_oldRotation = new Quaternion(m_rotation);
            m_oldScale = new Vector3f(m_scale);

            return true;

        }

        if(!m_oldPosition.Equals(m_position)) return true;

        if(!m_oldRotation.Equals(m_rotation)) return true;

        return !m_oldScale.Equals(m_scale);

    }

    private Quaternion GetLookAtRotation(Vector3f point, Vector3f up){

        // Aims from the local position, not the parent-combined one, toward the point; a point
        // equal to the position gives a zero direction before normalizing.
        return new Quaternion(new Matrix4f().InitRotation(point.Subtract(m_position).Normalize(),up));

    }

    public Matrix4f ToMatrix(){

        if(HasChanged()) {

            Matrix4f positionMatrix = m_position.ToPositionMatrix();
            Matrix4f rotationMatrix = m_rotation.ToRotationMatrix();
            Matrix4f scaleMatrix = m_scale.ToScaleMatrix();

            m_oldPosition = new Vector3f(m_position);
            m_oldRotation = new Quaternion(m_rotation);
            m_oldScale = new Vector3f(m_scale);

            // Composes position times (rotation times scale), so a change to any one part needs
            // the whole product rebuilt.
            m_matrix = positionMatrix.Multiply(rotationMatrix.Multiply(scaleMatrix));

        }

        // Asked again on every call, recursing up to the root, so parent moves show up even though
        // only the local matrix is cached.
        if(m_parent != null)
            m_parentMatrix = m_parent.ToMatrix();

        return m_parentMatrix.Multiply(m_matrix);

    }

    public Transformation GetParent(){ return m_parent; }

    public void SetParent(Transformation transformation){

        m_parent = transformation;

        if(transformation != null)
            m_parentMatrix = m_parent.ToMatrix();
        else m_parentMatrix = new Matrix4f().InitIdentity();

    }

    public void LookAt(Vector3f point, Vector3f up) { LookAt(point, up, new Quaternion()); }

    public void LookAt(Vector3f point, Vector3f up, Quaternion rotationOffset) {

        m_rotation.Set(GetLookAtRotation(point, up).Turn(rotationOffset));

    }

    /**
     * Mixes this transform's local fields with dest's parent-combined values and returns a new
     * parentless Transformation; neither input changes.
     */
    public Transformation Lerp(Transformation dest, float lerpFactor) {

        return new Transformation(m_position.Lerp(dest.GetPosition(), lerpFactor), m_rotation
                .Nlerp(dest.GetRotation(), lerpFactor, true), m_scale.Lerp(dest.GetScale(), lerpFactor));

    }

    /**
     * With a parent, adds the parent's full position without rotating or scaling it, e.g. parent
     * at (1,0,0) and local (0,2,0) give (1,2,0); without one it returns the internal vector
     * itself.
     */
    public Vector3f GetPosition(){

        return m_parent == null ? m_position : m_position.Add(m_parent.GetPosition());

    }

    public Quaternion GetRotation(){

        return m_parent == null ? m_rotation : m_rotation.Multiply(m_parent.GetRotation());

    }

    public Vector3f GetScale(){

        return m_parent == null ? m_scale : m_scale.Multiply(m_parent.GetScale());

    }

    public void SetPosition(Vector3f position){

        m_position.Set(position);

    }

    public void SetRotation(Quaternion rotation){

        m_rotation.Set(rotation);

    }

    public void SetScale(Vector3f scale){

        m_scale.Set(scale);

    }

    public void SetPosition(float x, float y, float z){

        SetPosition(new Vector3f(x,y,z));

    }

    public void SetRotation(Vector3f axis, float angle) {

        SetRotation(new Quaternion(axis, angle));

    }

    public void SetRotation(Vector3f eulerAngles){

        SetRotation(new Quaternion(eulerAngles));

    }

    public void SetRotation(float pitch, float yaw, float roll){

        SetRotation(new Vector3f(pitch,yaw,roll));

    }

    public void SetScale(float width, float height, float depth){

        SetScale(new Vector3f(width,height,depth));

    }

    public void SetScale(float scale){

        SetScale(scale,scale,scale);

    }

    public void Move(Vector3f movement){

        m_position.AddEquals(movement);

    }

    /**
     * Writes the turned result back through Set, so the final field keeps its identity.
     */
    public void Turn(Quaternion rotation){

        m_rotation.Set(m_rotation.Turn(rotation));

    }

    public void Scale(Vector3f scale){

        m_scale.MultiplyEquals(scale);

    }

    public void Move(float x, float y, float z){

        Move(new Vector3f(x,y,z));

    }

    public void Move(Vector3f direction, float amount){

        Move(direction.Multiply(amount));

    }

    public void Turn(Vector3f axis, float angle){

        Turn(new Quaternion(axis, angle));

    }

    public void Turn(Vector3f eulerAngles){

        Turn(new Quaternion(eulerAngles));

    }

    public void Turn(float pitch, float yaw, float roll){

        Turn(new Vector3f(pitch,yaw,roll));

    }

    public void Scale(float width, float height, float depth){

        Scale(new Vector3f(width, height, depth));

    }

    /**
     * Copies other's parent-combined values into this object's local fields; the parent link is
     * not copied.
     */
    public void Set(Transformation other){

        m_position.Set(other.GetPosition());
        m_rotation.Set(other.GetRotation());
        m_scale.Set(other.GetScale());

    }

    @Override
    protected Component Clone(){ return new Transformation(new Vector3f(m_position),new Quaternion(m_rotation),new Vector3f(m_scale)); }

    /**
     * Compares local position, rotation and scale only, ignoring the parent; hashCode uses the
     * same fields, so it changes when the transformation is moved, turned or scaled.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        Transformation other = (Transformation) obj;

        return Objects.equals(m_position, other.m_position)
                && Objects.equals(m_rotation, other.m_rotation)
                && Objects.equals(m_scale, other.m_scale);

    }

    @Override
    public int hashCode() { return Objects.hash(m_position, m_rotation, m_scale); }

}
