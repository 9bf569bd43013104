// Stands in for the host platform: a row added to an entry.
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {
}
