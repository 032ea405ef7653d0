package engine.ecs;

import engine.core.DisplayDevice;
import engine.core.InputDevice;

import jamJar.core.dataStructures.VariableCollection;

//Represents a system in the ECS that updates entities
public abstract class UpdaterSystem extends ECSSystem {

    //An abstract method to get implemented to update every entity
    public abstract void Update(EntityCollections entities, VariableCollection data, DisplayDevice display, InputDevice input, float deltaTime);

}
