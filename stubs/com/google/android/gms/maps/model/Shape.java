// Stand-in for the common part of Google Play services maps' overlays (the Play services map renderer is absent here).
package com.google.android.gms.maps.model;

/**
 * Base of the stand-in overlays: each knows the map that holds it, so remove() and changes reach
 * that map.
 */
public abstract class Shape {
    /**
     * Implemented by the stand-in GoogleMap.
     */
    public interface Owner {
        void removeShape(Shape shape);

        void shapeChanged();
    }

    private final Owner owner;

    Shape(Owner owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.removeShape(this);
    }

    void changed() {
        owner.shapeChanged();
    }
}
