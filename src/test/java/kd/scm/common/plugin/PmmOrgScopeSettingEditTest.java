/*
 * Drives the pmm_orgscopesetting form against records held in MemoryStore. The tests check which
 * org rows the form shows, which controls it enables, which orgs its picker offers, which messages
 * it raises, and what confirm saves to product pools. Each test starts from a cleared store with
 * six orgs o0..o5 and goods G1, and builds protocols and pools whose dates are whole days since
 * epoch. open passes the protocol id, G1 as goodsid and status "1" unless pairs override them.
 * rows sorts its output so no assertion depends on row order.
 */
package kd.scm.common.plugin;

import static kd.scm.common.plugin.TestRecords.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PmmOrgScopeSettingEditTest {
    private final DynamicObject[] org = new DynamicObject[6];
    private DynamicObject goods;

    @BeforeEach
    void seed() {
        // The store is cleared first so records from one test never reach the next.
        MemoryStore.clear();
        for (int i = 0; i < org.length; i++) {
            org[i] = rec("bos_org", "name", "o" + i);
        }
        goods = rec("pmm_prodmanage", "number", "G1");
    }

    private static DynamicObject protocol(String name, String purmode, int fromDay, int toDay, Object... orgs) {
        // Days become milliseconds since epoch, e.g. day 10 is 864000000 ms; the orgs are passed
        // as the orgname value.
        return rec("pmm_protocol", "protocolname", name, "purmode", purmode, "protocolstatus", "A", "effectdate",
                new Date(fromDay * 86400000L), "invaliddate", new Date(toDay * 86400000L), "orgname", orgs);
    }

    private static DynamicObject pool(DynamicObject goods, DynamicObject protocol, Object... orgs) {
        return rec("pmm_prodpool", "goods", goods, "protocol", protocol, "mallstatus", "A", "orgname", orgs);
    }

    /**
     * Pairs are applied after the defaults, so e.g. "status", "0" replaces "1"; goodsid starts as
     * a resizable list.
     */
    private FormView open(DynamicObject protocol, Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        params.put("protocolid", protocol.getPkValue());
        params.put("goodsid", new ArrayList<>(Collections.singletonList(goods.getLong("id"))));
        params.put("status", "1");
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return FormView.open("pmm_orgscopesetting", params);
    }

    private static List<DynamicObject> entry(FormView view) {
        return view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
    }

    /** The org rows as sorted "name+" (contract ticked) or "name-". */
    private static String rows(FormView view) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : entry(view)) {
            // E.g. org o1 with its status unticked renders as "o1-".
            rows.add(row.getDynamicObject("orgname").getString("name") + (row.getBoolean("status") ? "+" : "-"));
        }
        Collections.sort(rows);
        return rows.toString();
    }

    private static Object flag(FormView view) {
        return view.getModel().getValue("isgoodvisible");
    }

    /** The user unticks and ticks again the contract of every row. */
    private static void retick(FormView view) {
        // Each row ends ticked, and the form sees a change of status to true on every row.
        for (int row = 0; row < entry(view).size(); row++) {
            view.getModel().setValue("status", false, row);
            view.getModel().setValue("status", true, row);
        }
    }

    @Test
    void openSeedsRowsFromPoolsThenProtocolOrgs() {
        DynamicObject p = protocol("P", "2", 1, 10, org[0], org[1]);
        FormView fresh = open(p);
        assertEquals("[o0+, o1+]", rows(fresh), "no pool yet: protocol orgs come ticked");
        assertEquals(false, flag(fresh));

        // With the pool's id passed, the rows are the union: o0 is in both, o2 only in the pool,
        // o1 only in the protocol and unticked.
        DynamicObject stored = pool(goods, p, org[0], org[2]);
        assertEquals("[o0+, o1-, o2+]", rows(open(p, "prodPoolIds", Collections.singletonList(stored.getLong("id")))),
                "the pool's orgs come ticked, the other protocol orgs unticked");

        DynamicObject area = protocol("A", "2", 1, 10);
        // Plan 7 holds o2 and o3 and plan 8 holds o4; entryId is the first row, which belongs to
        // plan 7, so only o2 and o3 are expected.
        for (Object[] planOrg : new Object[][] {{7L, org[2]}, {7L, org[3]}, {8L, org[4]}}) {
            DynamicObject row = area.getDynamicObjectCollection("entryentity1").addNew();
            row.set("purplanid", planOrg[0]);
            row.set("purorg", planOrg[1]);
        }
        SaveServiceHelper.save(area);
        long entryId = area.getDynamicObjectCollection("entryentity1").get(0).getLong("id");
        FormView byPlan = open(area, "differentarea", "true", "protocolentryid", entryId);
        assertEquals("[o2+, o3+]", rows(byPlan), "only the orgs of the protocol row's plan");
        assertEquals(false, flag(byPlan));
    }

    @Test
    void bindingSetsEditabilityFromStatusAndGroupFlag() {
        DynamicObject p = protocol("P", "2", 1, 10, org[0], org[1]);
        FormView locked = open(p);
        assertFalse(locked.isEnabled("isgoodvisible"));
        assertFalse(locked.isVisible("newentry") || locked.isVisible("deleteentry"));
        assertFalse(locked.isEnabled("orgname", 0) || locked.isEnabled("orgname", 1));
        assertTrue(locked.isEnabled("status", 0) && locked.isEnabled("status", 1), "contract tick stays editable");

        // Status "0" also disables the row area entryap and hides confirm.
        FormView inUse = open(p, "status", "0");
        assertFalse(inUse.isEnabled("isgoodvisible") || inUse.isEnabled("entryap"));
        assertFalse(inUse.isVisible("newentry") || inUse.isVisible("deleteentry") || inUse.isVisible("confirm"));

        // purmode "1" with no orgs and no pool: the flag reads true and the controls are open.
        DynamicObject groupWide = protocol("G", "1", 1, 10);
        FormView open = open(groupWide);
        assertEquals(true, flag(open));
        assertTrue(open.isEnabled("isgoodvisible") && open.isEnabled("entryap") && open.isEnabled("newentry"));

        // Once G1 has a pool under this protocol, its org decides: the flag turns false and row o0
        // is ticked but locked.
        pool(goods, groupWide, org[0]);
        FormView pooled = open(groupWide);
        assertEquals("[o0+]", rows(pooled));
        assertEquals(false, flag(pooled));
        assertTrue(pooled.isEnabled("isgoodvisible") && pooled.isVisible("newentry"));
        assertFalse(pooled.isEnabled("orgname", 0) || pooled.isEnabled("status", 0));
    }

    @Test
    void addingARowLocksEveryContractTickAndTheAddedOrgIsSaved() {
        // The protocol lists no orgs, so the rows come only from the pool, which holds o0.
        DynamicObject p = protocol("P", "1", 1, 10);
        DynamicObject stored = pool(goods, p, org[0]);
        FormView view = open(p, "prodPoolIds", Collections.singletonList(stored.getLong("id")));
        // After newentry there are two rows; both contract ticks lock, row 0 keeps its stored org
        // locked, and row 1 is open for an org.
        assertTrue(view.invokeOperation("newentry"));
        assertFalse(view.isEnabled("status", 0) || view.isEnabled("status", 1));
        assertFalse(view.isEnabled("orgname", 0), "a stored org stays locked");
        assertTrue(view.isEnabled("orgname", 1), "the added row takes an org");

        // The assertion below relies on the picker's first offer being o1, since o0 is already a
        // row.
        view.getModel().setValue("orgname", ((BasedataEdit) view.getControl("orgname")).openPicker().get(0), 1);
        assertTrue(view.invokeOperation("confirm"));
        List<Object> saved = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.loadSingleFromCache(stored.getPkValue(), "pmm_prodpool")
                .getDynamicObjectCollection("entryentity")) {
            saved.add(row.getDynamicObject("orgname").getString("name"));
        }
        assertEquals(Arrays.asList("o0", "o1"), saved);
    }

    @Test
    void orgPickerHidesChosenOrgsAndOrgsOfOverlappingProtocols() {
        // P runs from day 1 to day 10 and holds rows o0 and o1. Q (days 10–20) shares day 10 and
        // hides o2, S (days 11–20) does not overlap and leaves o3 offered, and the unconfirmed
        // request under T (days 5–6) hides o4, so o3 and o5 remain.
        DynamicObject p = protocol("P", "2", 1, 10, org[0], org[1]);
        pool(goods, p, org[0]);
        pool(goods, protocol("Q", "2", 10, 20), org[2]);
        pool(goods, protocol("S", "2", 11, 20), org[3]);
        rec("ent_prodrequest", "cfmstatus", "A", "biztype", "1", "protocolid", protocol("T", "2", 5, 6, org[4]),
                "goods", new Object[] {goods});
        List<String> listed = new ArrayList<>();
        for (DynamicObject record : ((BasedataEdit) open(p).getControl("orgname")).openPicker()) {
            listed.add(record.getString("name"));
        }
        Collections.sort(listed);
        assertEquals(Arrays.asList("o3", "o5"), listed, "Q touches P's last day and counts; S starts after it");
    }

    @Test
    void groupVisibleIsRefusedWhileOverlappingProtocolsHoldOrgsElseClearsRows() {
        DynamicObject p = protocol("P", "1", 1, 10);
        pool(goods, p, org[0]);
        // Q runs days 5–15, overlapping P's days 1–10, and holds o2, so turning the flag on must
        // be refused.
        DynamicObject other = pool(goods, protocol("Q", "2", 5, 15), org[2]);
        FormView view = open(p);
        view.getModel().setValue("isgoodvisible", true);
        assertEquals(Collections.singletonList("该生效期间，商品已关联多个组织隔离的协议，不支持将可售组织改为全集团共享。"),
                view.getNotifications());
        assertEquals(false, flag(view));
        assertEquals("[o0+]", rows(view));

        // With Q's pool deleted, no overlapping protocol holds an org, so the flag turns on and
        // every row is cleared.
        DeleteServiceHelper.delete("pmm_prodpool", new QFilter("id", "=", other.getPkValue()).toArray());
        view.getModel().setValue("isgoodvisible", true);
        assertEquals(true, flag(view));
        assertEquals("[]", rows(view));
    }

    @Test
    void tickingAContractWhoseGoodsOverlapAnotherProtocolIsUndone() {
        DynamicObject p = protocol("P", "2", 1, 10, org[0], org[1]);
        // Q runs days 5–15, overlapping P, and also pools G1 with o0.
        DynamicObject q = protocol("Q", "2", 5, 15);
        pool(goods, p, org[0]);
        pool(goods, q, org[0]);
        FormView view = open(p);
        retick(view);
        assertEquals(Collections.singletonList("商品G1在有效期间存在采购组织冲突的协议(Q)。"), view.getNotifications());
        assertEquals("[o0-, o1+]", rows(view), "only the org that Q also holds is unticked");

        DynamicObject other = rec("pmm_prodmanage", "number", "G2");
        pool(other, q, org[0]);
        // With two conflicting goods there is no notification; instead one message starts with the
        // failure line and names both goods.
        FormView both = open(p, "goodsid", Arrays.asList(goods.getLong("id"), other.getLong("id")));
        retick(both);
        assertTrue(both.getNotifications().isEmpty());
        String message = both.getMessages().get(0);
        assertTrue(message.startsWith("操作失败\n") && message.contains("商品G1在有效期间存在采购组织冲突的协议(Q)。")
                && message.contains("商品G2在有效期间存在采购组织冲突的协议(Q)。"), message);
    }

    @Test
    void confirmWritesTheFlagAndTickedOrgsToEveryPool() {
        DynamicObject p = protocol("P", "2", 1, 10, org[0], org[1]);
        DynamicObject first = pool(goods, p, org[0]);
        // The second pool starts with the flag true and no org rows; confirm must overwrite both
        // pools alike.
        DynamicObject second = rec("pmm_prodpool", "goods", goods, "protocol", p, "isgoodvisible", true);
        FormView view = open(p, "prodPoolIds", Arrays.asList(first.getLong("id"), second.getLong("id")));
        // Rows open as o0 ticked and o1 unticked, so o0 is the only org each pool should keep.
        long kept = org[0].getLong("id");
        assertTrue(view.invokeOperation("confirm"));
        for (DynamicObject saved : new DynamicObject[] {first, second}) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(saved.getPkValue(), "pmm_prodpool");
            assertFalse(stored.getBoolean("isgoodvisible"));
            assertEquals(1, stored.getDynamicObjectCollection("entryentity").size());
            assertEquals(kept, stored.getDynamicObjectCollection("entryentity").get(0).getLong("orgname_id"));
        }
    }
}
