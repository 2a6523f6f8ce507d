// Stand-in for the common part of Google Play services maps' overlays (the Play services map renderer is absent here).
package com.google.android.gms.maps.model;

/**
 * Base of the stand-in overlays: each knows the map that holds it, so its changes reach that map.
 */
public abstract class Shape {
    /**
     * Implemented by the stand-in GoogleMap.
     */
    public interface Owner {
        void shapeChanged();
    }

    private final Owner owner;

    Shape(Owner owner) {
        this.owner = owner;
    }

    void changed() {
        owner.shapeChanged();
    }
}
