/*
 * Describes a piece of text to draw: the string, a TextAtlas font, a nine-way alignment, an offset
 * and a scale. The shorter constructors fill in TOP_LEFT alignment, a default Vector2f offset and
 * a scale built from 1. The copy constructor backs Clone.
 */
package executing.components;

import engine.ecs.Component;
import engine.rendering.TextAtlas;

import jamJar.core.math.vectors.Vector2f;

public class TextComponent extends Component{

    private String m_text;
    private TextAtlas m_font;
    private TextAlignment m_alignment;
    private Vector2f m_offset;
    private Vector2f m_scale;

    public TextComponent(String text, TextAtlas font){

        this(text,font,TextAlignment.TOP_LEFT);

    }

    public TextComponent(String text, TextAtlas font, TextAlignment alignment){

        this(text,font,alignment,new Vector2f(),new Vector2f(1));

    }

    public TextComponent(String text, TextAtlas font, TextAlignment alignment, Vector2f offset, Vector2f scale){

        m_text = text;
        m_font = font;
        m_alignment = alignment;
        m_offset = offset;
        m_scale = scale;

    }

    /**
     * Gives the copy its own offset and scale vectors but shares the font object; the String needs
     * no copy because Java strings cannot change.
     */
    public TextComponent(TextComponent other){

        m_text = other.GetText();
        m_font = other.GetFont();
        m_alignment = other.GetAlignment();
        m_offset = new Vector2f(other.GetOffset());
        m_scale = new Vector2f(other.GetScale());

    }

    public String GetText(){ return m_text; }
    public TextAtlas GetFont(){ return m_font; }
    public TextAlignment GetAlignment(){ return m_alignment; }
    public Vector2f GetOffset(){ return m_offset; }
    public Vector2f GetScale(){ return m_scale; }

    public void SetText(String text){ m_text = text; }
    public void SetFont(TextAtlas font){ m_font = font; }
    public void SetAlignment(TextAlignment alignment){ m_alignment = alignment; }
    /**
     * Replaces the offset that GetOffset returns; SetSize likewise replaces the scale, and both
     * keep the caller's vector itself.
     */
    public void SetPosition(Vector2f position){ m_offset = position; }
    public void SetSize(Vector2f size){ m_scale = size; }

    @Override
    protected Component Clone(){

        return new TextComponent(this);

    }

    /**
     * Each value joins a vertical place (TOP, MIDDLE, BOTTOM) with a horizontal one (LEFT, CENTER,
     * RIGHT).
     */
    public enum TextAlignment {

        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        MIDDLE_LEFT,
        MIDDLE_CENTER,
        MIDDLE_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT

    }

}
