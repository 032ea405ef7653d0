/*
 * Container of spatial objects that can be filtered by a bounding-box range query.
 */
package engine.physics;

import jamJar.core.dataStructures.ISet;

public interface ISpatialStructure<T extends SpatialObject> {
    void Add(T obj);

    void Remove(T obj);

    void Clear();

    void Update(T obj);

    ISet<T> GetAllObjects(ISet<T> dest);

    ISet<T> QueryRange(ISet<T> dest, AABB range);
}
