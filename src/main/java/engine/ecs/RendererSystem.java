package engine.ecs;

import engine.core.DisplayDevice;
import engine.rendering.RenderDevice;

import jamJar.core.dataStructures.VariableCollection;

//Represents a system in the ECS that renders entities
public abstract class RendererSystem extends ECSSystem {

    //An abstract method to get implemented to render every entity
    public abstract void Render(EntityCollections entities, VariableCollection data, DisplayDevice display, RenderDevice renderer);

}
