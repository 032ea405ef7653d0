/*
 * Attaches a Texture to an entity; the reference is final, so copies and clones share one Texture
 * object and it cannot be swapped afterwards.
 */
package executing.components;

import engine.ecs.Component;
import engine.rendering.Texture;

public class TextureComponent extends Component{

    private final Texture m_texture;

    public TextureComponent(Texture texture){

        m_texture = texture;

    }

    public TextureComponent(TextureComponent other){

        m_texture = other.GetTexture();

    }

    public Texture GetTexture(){ return m_texture; }

    @Override
    protected Component Clone(){

        return new TextureComponent(this);

    }

}
