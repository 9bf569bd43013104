// Stands in for the host platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The caption from the schema, or null when it has none. */
    String getDisplayName();
}
