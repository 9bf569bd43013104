/*
 * Checks that pmm_purchaseorgshow fills its entryentity with the organizations of the plan whose
 * id arrives in purplanId, in the plan's row order, and leaves out other plans' organizations.
 * Opening without purplanId throws NumberFormatException.
 */
package kd.scm.common.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PmmPurchaseOrgShowEditTest {
    /**
     * Saves a new record with one entryentity org row per given id and returns the id assigned on
     * save.
     */
    private static long save(String entity, long... orgs) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (long org : orgs) {
            record.getDynamicObjectCollection("entryentity").addNew().set("org", org);
        }
        SaveServiceHelper.save(record);
        return record.getLong("id");
    }

    @Test
    void listsTheOrganizationsOfThePlanGiven() {
        MemoryStore.clear();
        long east = save("bos_org");
        long west = save("bos_org");
        long plan = save("pmm_purchaseplan", east, west);
        // A second plan with its own organization must not appear in the list.
        save("pmm_purchaseplan", save("bos_org"));

        FormView view = FormView.open("pmm_purchaseorgshow", Collections.singletonMap("purplanId", plan));
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity")) {
            orgs.add(row.getLong("org_id"));
        }
        assertEquals(Arrays.asList(east, west), orgs);
        assertThrows(NumberFormatException.class, () -> FormView.open("pmm_purchaseorgshow", new HashMap<>()));
    }
}
