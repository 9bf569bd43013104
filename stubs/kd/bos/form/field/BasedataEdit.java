// Stands in for the host platform: the edit of a basedata field, whose picker lists the referenced records.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final BasedataProp property;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(BasedataProp property) {
        super(property.getName());
        this.property = property;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** Host side: a user opens the picker; answers the records it lists. */
    public List<DynamicObject> openPicker() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(property.getBaseEntityId());
        for (BeforeF7SelectListener listener : beforeF7SelectListeners) {
            listener.beforeF7Select(new BeforeF7SelectEvent(this, property, parameter));
        }
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        filters.add(parameter.getListFilterParameter().getFilter());
        return MemoryStore.load(property.getBaseEntityId(), filters.toArray(new QFilter[0]), null);
    }
}
