/*
 * Holds per-entity settings for mouse-driven looking: a key, a sensitivity, an inversion flag and
 * separate switches for pitch and yaw rotation. Every constructor except the copy constructor
 * funnels into the four-argument one, which turns both rotation axes on. The settings are then
 * read and changed through plain getters and setters.
 */
package executing.components;

import engine.core.InputDevice.Key;
import engine.ecs.Component;

public class MouseLookControl extends Component{

    private Key m_unlockKey;
    private float m_sensitivity;
    private boolean m_isInverted;
    private boolean m_canPitch;
    private boolean m_canYaw;

    /**
     * Uses a sensitivity of 0.5 and no inversion.
     */
    public MouseLookControl(Key unlockKey){

        this(unlockKey,0.5f,false);

    }

    public MouseLookControl(Key unlockKey, float sensitivity){

        this(unlockKey,sensitivity,false);

    }

    public MouseLookControl(Key unlockKey, boolean inverted){

        this(unlockKey,0.5f,inverted);

    }

    public MouseLookControl(Key unlockKey, float sensitivity,boolean inverted){

        m_unlockKey = unlockKey;
        m_sensitivity = sensitivity;
        m_isInverted = inverted;

        m_canPitch = true;
        m_canYaw = true;

    }

    /**
     * Copies every field, including the pitch and yaw switches that the other constructors always
     * set to true, and shares the key reference.
     */
    public MouseLookControl(MouseLookControl other){

        m_unlockKey = other.GetUnlockKey();
        m_sensitivity = other.GetMouseSensitivity();
        m_isInverted = other.IsInverted();

        m_canPitch = other.CanPitch();
        m_canYaw = other.CanYaw();

    }

    public Key GetUnlockKey(){ return m_unlockKey; }
    public float GetMouseSensitivity(){ return m_sensitivity; }
    public boolean IsInverted(){ return m_isInverted; }
    public boolean CanPitch(){ return m_canPitch; }
    public boolean CanYaw(){ return m_canYaw; }

    public void SetUnlockKey(Key unlockKey){ m_unlockKey = unlockKey; }
    public void SetSensitivity(float sensitivity){ m_sensitivity = sensitivity; }
    public void SetInverted(boolean inverted){ m_isInverted = inverted; }

    public void EnablePitchRotation(){ m_canPitch = true; }
    public void EnableYawRotation(){ m_canYaw = true; }

    public void DisablePitchRotation(){ m_canPitch = false; }
    public void DisableYawRotation(){ m_canYaw = false; }

    /**
     * Duplicates through the copy constructor, so a clone keeps any disabled axes.
     */
    @Override
    protected Component Clone(){

        return new MouseLookControl(this);

    }

}
