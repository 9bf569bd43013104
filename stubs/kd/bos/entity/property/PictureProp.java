// Stands in for the host platform: a picture field, kept as its url text.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PictureProp extends DynamicProperty {
    public PictureProp(String name, String displayName) {
        super(name, displayName, String.class);
    }
}
