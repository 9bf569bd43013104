/*
 * Drives the pmm_purorgentryset form against an in-memory store and checks three things: how it
 * shows purchase plans as a tree, how it edits each plan's protocol list, and what it returns to
 * its parent. Each test starts from seed. Seed clears the MemoryStore, turns the latestladderprice
 * parameter on, and saves organizations, a currency, materials, one protocol and two plans. It
 * then fills entrypros with one list row per plan. open passes these records to the form as custom
 * parameters, so every view starts from the same data, and any extra pairs overwrite the defaults.
 * The static helpers turn entry rows, ladder tiers and returned data into strings, so each
 * assertion compares a whole list at once.
 */
package kd.scm.common.plugin;

import static kd.scm.common.plugin.TestRecords.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.malcore.domain.LadderPriceInfo;

class PmmPurOrgEntrysetEditTest {
    /**
     * Records saved by seed and referenced by the list rows and the form parameters.
     */
    private DynamicObject east, west, north, cur, screw, nut, bolt, protocol;
    /**
     * The ids of Plan A and Plan B as strings, which the form also uses as the tree node ids of
     * the plans.
     */
    private String a, b;
    /**
     * The parent's list rows keyed by plan id, passed to every form as entrypros. JUnit builds a
     * new test instance for each test, so this map starts empty each time.
     */
    private final Map<String, Object> entrypros = new HashMap<>();

    /**
     * Plan A (East, West) lists Screw as a ladder-priced row with two tiers; plan B (West, North)
     * lists Nut at a fixed price. Bolt is unused.
     */
    @BeforeEach
    void seed() {
        // Clearing first keeps records of earlier tests out of the plans, the material picker and
        // the tree.
        MemoryStore.clear();
        // The ladder-price parameter starts on. Tests that need it off set it themselves, and the
        // next seed turns it back on.
        SystemParamServiceHelper.setAppParameter("UUPIH+47DAK", "latestladderprice", "true");
        east = rec("bos_org", "name", "East");
        west = rec("bos_org", "name", "West");
        north = rec("bos_org", "name", "North");
        cur = rec("bd_currency", "name", "CNY");
        screw = rec("bd_material", "name", "Screw");
        nut = rec("bd_material", "name", "Nut");
        bolt = rec("bd_material", "name", "Bolt");
        protocol = rec("pmm_protocol");
        // Distinct creation times 1 and 2 let the plans be ordered, and the tests expect Plan A
        // first in the tree and focused on open.
        a = plan("Plan A", 1, east, west).getString("id");
        b = plan("Plan B", 2, west, north).getString("id");
        // Screw's row is price type B with qty 5, tax price 10 and two tiers: 1 to 10 at price 9,
        // and from 10 with qtyto 0 at price 8. Rows built with a null plan carry only the tier
        // pairs.
        entrypros.put(a, Collections.singletonList(row(a, screw, "B", "qty", 5, "taxprice", 10, "subentryentity",
                Arrays.asList(row(null, null, null, "qtyfrom", 1, "qtyto", 10, "ladprice", 9),
                        row(null, null, null, "qtyfrom", 10, "qtyto", 0, "ladprice", 8)))));
        // Nut's row is price type A with a fixed tax price of 3 and its effect date given as text.
        entrypros.put(b, Collections.singletonList(row(b, nut, "A", "qty", 1, "taxprice", 3, "priceeffectdate",
                "2024-01-02 03:04:05")));
    }

    /**
     * Saves a purchase plan for the shared protocol. Through rec, the org varargs array becomes
     * one entryentity row per organization.
     */
    private DynamicObject plan(String name, long createtime, DynamicObject... orgs) {
        return rec("pmm_purchaseplan", "name", name, "protocol", protocol, "createtime", new Date(createtime),
                "org", orgs);
    }

    /** A list row as the parent passes it in entrypros, or a ladder tier when plan is null. */
    private static Map<String, Object> row(String plan, DynamicObject material, String priceType, Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        // Tier rows skip these keys, so only list rows carry a plan, a material and a price type.
        if (plan != null) {
            row.put("purplanid", plan);
            row.put("material", material.getPkValue());
            row.put("materialname", material.getString("name"));
            row.put("entrypricetype", priceType);
        }
        // pairs alternate key and value. An odd count would throw ArrayIndexOutOfBoundsException
        // when reading the value of the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * Opens the form with the currency, the local currency, East as organization, the shared
     * protocol and entrypros. Later pairs replace these defaults, as with lock or an empty
     * entrypros.
     */
    private FormView open(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        params.put("curr", cur.getPkValue());
        params.put("loccurr", cur.getPkValue());
        params.put("orgId", east.getPkValue());
        params.put("protocolId", protocol.getPkValue());
        params.put("entrypros", entrypros);
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return FormView.open("pmm_purorgentryset", params);
    }

    /**
     * Reads an entry collection from the form's data entity: entryentity is the list of the
     * focused node, and entryentity1 holds the rows of every plan.
     */
    private static List<DynamicObject> rows(FormView view, String entry) {
        return view.getModel().getDataEntity(true).getDynamicObjectCollection(entry);
    }

    /** The shown list's material names. */
    private static String part(FormView view) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : rows(view, "entryentity")) {
            names.add(row.getString("materialname"));
        }
        return names.toString();
    }

    /** Every plan's rows as sorted "material@planId". */
    private static String all(FormView view) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : rows(view, "entryentity1")) {
            names.add(row.getString("materialname1") + "@" + row.getString("purplanid1"));
        }
        // Sorting makes the string independent of the order in which the form loads plans.
        Collections.sort(names);
        return names.toString();
    }

    /** The ladder tiers of a shown row as "from-to@price". */
    private static String tiers(FormView view, int row) {
        List<String> tiers = new ArrayList<>();
        for (DynamicObject tier : rows(view, "entryentity").get(row).getDynamicObjectCollection("subentryentity")) {
            tiers.add(num(tier.getBigDecimal("qtyfrom")) + "-" + num(tier.getBigDecimal("qtyto")) + "@"
                    + num(tier.getBigDecimal("ladprice")));
        }
        return String.join(",", tiers);
    }

    /**
     * stripTrailingZeros turns 10.00 into 1E+1, and toPlainString prints it back as 10, so tiers
     * read as 10-0@8.
     */
    private static String num(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static TreeView tree(FormView view) {
        return view.getControl("treeview");
    }

    private static String focus(FormView view) {
        // Node ids are 0 for the root, a plan id for a plan, or planId_orgId for an organization
        // under a plan.
        return tree(view).getFocusNode().getId();
    }

    /**
     * Builds a tier from whole numbers in the form the tests hand back through closeChildForm
     * under the key entry.
     */
    private static LadderPriceInfo tier(int from, int to, int price) {
        return new LadderPriceInfo(BigDecimal.valueOf(from), BigDecimal.valueOf(to), BigDecimal.valueOf(price), 1L);
    }

    /** The rows returned to the parent as sorted "material_materialId@purorg". */
    private static List<String> returned(FormView view) {
        List<String> rows = new ArrayList<>();
        // Each returned map is reduced to entrygroup@purorg and the list is sorted, so the order
        // the form emits rows in does not matter.
        for (Map<?, ?> row : (List<Map<?, ?>>) ((Map<?, ?>) view.getReturnedData()).get("returnEntrys")) {
            rows.add(row.get("entrygroup") + "@" + row.get("purorg"));
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    void opensWithTheTreeOfPlansAndTheFirstPlansList() {
        // Opening sets the header currency and organization from the parameters, builds a tree of
        // plans and their organizations, focuses Plan A with its Screw list, and fills
        // entryentity1 with every plan's rows.
        FormView view = open();
        DynamicObject bill = view.getModel().getDataEntity(true);
        assertEquals(Arrays.asList(cur.getPkValue(), cur.getPkValue(), east.getPkValue()),
                Arrays.asList(bill.get("curr_id"), bill.get("loccurr_id"), bill.get("org_id")));
        List<String> nodes = new ArrayList<>();
        for (TreeNode node : tree(view).getNodes()) {
            nodes.add(node.getParentid() + "/" + node.getId() + " " + node.getText());
        }
        String e = east.getString("id"), w = west.getString("id"), n = north.getString("id");
        // Nodes come in tree order: root 0 with no parent, each plan under 0, and each
        // organization under its plan as planId_orgId. West appears under both plans.
        assertEquals(Arrays.asList("/0 全部", "0/" + a + " Plan A", a + "/" + a + "_" + e + " East",
                a + "/" + a + "_" + w + " West", "0/" + b + " Plan B", b + "/" + b + "_" + w + " West",
                b + "/" + b + "_" + n + " North"), nodes);
        assertEquals(a, focus(view));
        assertTrue(tree(view).isExpanded("0"));
        assertEquals("[Screw]", part(view));
        // Both seeded tiers appear, 1-10 at 9 and 10-0 at 8, with qtyto 0 kept as given.
        assertEquals("1-10@9,10-0@8", tiers(view, 0));
        assertFalse(view.isEnabled("materialname", 0), "a picked material's name is fixed");
        assertEquals("[Nut@" + b + ", Screw@" + a + "]", all(view));
        // The effect date passed in as text must arrive in entryentity1 as a Date.
        assertTrue(rows(view, "entryentity1").stream().anyMatch(r -> r.get("priceeffectdate1") instanceof Date));
    }

    @Test
    void buttonsAndLadderColumnsFollowLockAndParameter() {
        FormView open = open();
        assertTrue(open.isEnabled("btnnew") && open.isVisible("newentry") && open.isEnabled("entryentity"));
        assertTrue(open.isVisible("entrypricetype") && open.isVisible("ladderprice"));

        // Turning the parameter off before opening hides the ladder columns, and lock disables
        // every edit button and the list grid.
        SystemParamServiceHelper.setAppParameter("UUPIH+47DAK", "latestladderprice", "false");
        FormView locked = open("lock", true);
        // Switching to Plan B before checking shows that the lock still applies after a node
        // click.
        tree(locked).click(b);
        for (String key : new String[] {"btnnew", "btnedit", "btndel", "entryentity"}) {
            assertFalse(locked.isEnabled(key), key);
        }
        for (String key : new String[] {"copyentrytoorg", "newentry", "deleteentry", "toprotocolentry",
                "entrypricetype", "ladderprice"}) {
            assertFalse(locked.isVisible(key), key);
        }
    }

    @Test
    void clickingANodeSwitchesTheListAndKeepsEdits() {
        FormView view = open();
        // Screw's tax price is edited to 11 before leaving the node, so the test can check that
        // the edit survives a switch away and back.
        view.getModel().setValue("taxprice", 11, 0);
        tree(view).click(b);
        assertEquals("[Nut]", part(view));
        tree(view).click(a);
        assertEquals("[Screw]", part(view));
        assertEquals("11", num(rows(view, "entryentity").get(0).getBigDecimal("taxprice")));
        assertEquals("1-10@9,10-0@8", tiers(view, 0));
        // An organization node id is the plan id, an underscore, then the organization id.
        String westOfB = b + "_" + west.getString("id");
        tree(view).click(westOfB);
        assertEquals(westOfB, focus(view));
        assertEquals("[Nut]", part(view), "an organization node shows its plan's list");
        assertFalse(view.isVisible("newentry") || view.isEnabled("entryentity"), "an organization's list is read-only");
        tree(view).click(a);
        assertTrue(view.isVisible("newentry") && view.isEnabled("entryentity"), "a plan's list is editable again");
    }

    @Test
    void searchFocusesMatchingNodesInTurn() {
        FormView view = open();
        Search search = view.getControl("searchap");
        // Entering the same text again moves focus to the next match: first West under Plan A,
        // expanding A, then West under Plan B. A text with no match keeps the focus where it was.
        search.enter("West");
        assertEquals(a + "_" + west.getString("id"), focus(view));
        assertTrue(tree(view).isExpanded(a));
        assertFalse(view.isVisible("newentry") || view.isEnabled("entryentity"), "an organization's list is read-only");
        search.enter("West");
        assertEquals(b + "_" + west.getString("id"), focus(view));
        assertEquals("[Nut]", part(view));
        search.enter("South");
        assertEquals(b + "_" + west.getString("id"), focus(view));
        // Exactly one notification is expected, so finding a match posts none.
        assertEquals(Collections.singletonList("已完成搜索，没有找到搜索项。"), view.getNotifications());
    }

    @Test
    void newAndEditPlanOpenTheCustomPlanFormAndRebuildTheTree() {
        FormView view = open();
        ((Button) view.getControl("btnnew")).click();
        // The new button opens pmm_cuspurplan with operate=new. Closing the child with purPlanId
        // rebuilds the tree and focuses that plan.
        FormShowParameter child = view.getChildForms().get(0);
        assertEquals("pmm_cuspurplan", child.getFormId());
        assertEquals("new", child.getCustomParams().get("operate"));
        // Plan C is saved as if the child form had created it, before the child closes.
        DynamicObject planC = plan("Plan C", 3, north);
        String c = planC.getString("id");
        view.closeChildForm(Collections.singletonMap("purPlanId", c));
        assertEquals(c, focus(view));
        // The new plan has no rows in entrypros, so its list is empty while entryentity1 still
        // holds the rows of A and B.
        assertEquals("[]", part(view));
        assertEquals("[Nut@" + b + ", Screw@" + a + "]", all(view));

        ((Button) view.getControl("btnedit")).click();
        child = view.getChildForms().get(0);
        assertEquals(Arrays.asList("edit", planC.getPkValue()),
                Arrays.asList(child.getCustomParams().get("operate"), child.getCustomParams().get("planid")));
        planC.set("name", "Plan C2");
        SaveServiceHelper.save(planC);
        view.closeChildForm(Collections.singletonMap("purPlanId", c));
        assertTrue(tree(view).getNodes().stream().anyMatch(n -> n.getId().equals(c) && n.getText().equals("Plan C2")));
    }

    @Test
    void deletingAPlanNeedsAnEmptyListAndAYes() {
        // Plan C is saved before open so it gets a tree node. It has no list rows.
        DynamicObject planC = plan("Plan C", 3, north);
        FormView view = open();
        Button delete = view.getControl("btndel");
        // Plan A, focused on open, has a list row, so deletion is refused with a notification and
        // no confirmation is asked.
        delete.click();
        assertEquals(Collections.singletonList("采买方案和采买组织被协议清单引用，删除失败。"), view.getNotifications());
        assertTrue(view.getConfirmations().isEmpty());

        tree(view).click(planC.getString("id"));
        delete.click();
        assertEquals(Collections.singletonList("您确认删除采购方案“Plan C”"), view.getConfirmations());
        // No keeps the plan in storage. A second click asks again, and Yes deletes it.
        view.answerConfirm(MessageBoxResult.No);
        assertNotNull(BusinessDataServiceHelper.loadSingleFromCache(planC.getPkValue(), "pmm_purchaseplan"));
        delete.click();
        view.answerConfirm(MessageBoxResult.Yes);
        assertNull(BusinessDataServiceHelper.loadSingleFromCache(planC.getPkValue(), "pmm_purchaseplan"));
        // Seven nodes remain: the root, plus the two seeded plans with two organizations each.
        // Focus returns to Plan A.
        assertEquals(7, tree(view).getNodes().size());
        assertEquals(a, focus(view));
        assertEquals("[Screw]", part(view));
    }

    @Test
    void withoutAPlanNothingCanBeAddedOrSaved() {
        // A fresh protocol with an empty entrypros gives no plans, so newentry and toprotocolentry
        // each fail with one notification, in that order.
        FormView empty = open("protocolId", rec("pmm_protocol").getPkValue(), "entrypros", new HashMap<>());
        assertFalse(empty.invokeOperation("newentry"));
        assertFalse(empty.invokeOperation("toprotocolentry"));
        assertEquals(Arrays.asList("请先选择采买方案。", "请先维护采买方案和协议清单。"), empty.getNotifications());
        assertEquals(0, rows(empty, "entryentity").size());
        FormView view = open();
        // With Plan A focused, newentry appends a row after Screw's, giving 2 rows.
        assertTrue(view.invokeOperation("newentry"));
        assertEquals(2, rows(view, "entryentity").size());
    }

    @Test
    void copyEntryToOrgNeedsSelectedRowsAndCopiesThemToTheReturnedPlan() {
        FormView view = open();
        // With no rows selected, the operation fails before opening any child form.
        assertFalse(view.invokeOperation("copyentrytoorg"));
        assertEquals(Collections.singletonList("至少选中一条数据。"), view.getNotifications());
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        assertTrue(view.invokeOperation("copyentrytoorg"));
        FormShowParameter child = view.getChildForms().get(0);
        assertEquals("pmm_cuspurplan", child.getFormId());
        // The child receives Plan A's organizations, East and West, as a JSON list of longs. They
        // are compared as sets so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(east.getLong("id"), west.getLong("id"))), new HashSet<>(
                SerializationUtils.fromJsonStringToList((String) child.getCustomParams().get("orgs"), Long.class)));
        String c = plan("Plan C", 3, north).getString("id");
        // On close, the selected Screw row, tiers included, is copied into Plan C's list, and Plan
        // C is focused.
        view.closeChildForm(Collections.singletonMap("purPlanId", c));
        assertEquals(c, focus(view));
        assertEquals("[Screw]", part(view));
        assertEquals("1-10@9,10-0@8", tiers(view, 0));
        assertEquals("[Nut@" + b + ", Screw@" + a + ", Screw@" + c + "]", all(view));
    }

    @Test
    void setLadderPriceRefusesTypeAElseWritesReturnedTiersAndPrice() {
        FormView view = open();
        EntryGrid grid = view.getControl("entryentity");
        // Nut in Plan B is price type A, so setladderprice refuses and opens no child form.
        tree(view).click(b);
        grid.selectRows(0);
        assertFalse(view.invokeOperation("setladderprice"));
        assertEquals(Collections.singletonList("只有价格类型为阶梯价才能设置阶梯价。"), view.getNotifications());
        assertTrue(view.getChildForms().isEmpty());

        tree(view).click(a);
        grid.selectRows(0);
        assertTrue(view.invokeOperation("setladderprice"));
        Map<String, Object> sent = view.getChildForms().get(0).getCustomParams();
        String currency = ",\"currencyId\":" + cur.getPkValue() + "}";
        assertEquals("pbd_ladderprice", view.getChildForms().get(0).getFormId());
        // The child receives the row's tiers as JSON, each with the currency id appended, together
        // with status 0.
        assertEquals("[{\"qtyfrom\":1,\"qtyto\":10,\"ladprice\":9" + currency
                + ",{\"qtyfrom\":10,\"qtyto\":0,\"ladprice\":8" + currency + "]", sent.get("ladderPrices"));
        assertEquals("0", sent.get("status"));
        // The returned tiers replace Screw's. The tax price becomes 6 because qty 5 is at least 3,
        // and that tier has qtyto 0.
        view.closeChildForm(Collections.singletonMap("entry", Arrays.asList(tier(1, 3, 7), tier(3, 0, 6))));
        assertEquals("1-3@7,3-0@6", tiers(view, 0));
        assertEquals("6", num(rows(view, "entryentity").get(0).getBigDecimal("taxprice")), "the tier holding qty 5");

        // A new type B row with minimum order quantity 10, tax price 5 and no tiers sends two
        // tiers: 10-11 at 5, and from 11 at 5.
        view.invokeOperation("newentry");
        view.getModel().setValue("entrypricetype", "B", 1);
        view.getModel().setValue("minorderqty", 10, 1);
        view.getModel().setValue("taxprice", 5, 1);
        grid.selectRows(1);
        view.invokeOperation("setladderprice");
        ((IEntryOperate) view.getModel()).setEntryCurrentRowIndex("entryentity", 0);
        assertEquals("[{\"qtyfrom\":10,\"qtyto\":11,\"ladprice\":5" + currency
                + ",{\"qtyfrom\":11,\"qtyto\":0,\"ladprice\":5" + currency + "]",
                view.getChildForms().get(0).getCustomParams().get("ladderPrices"));
        // The tiers come back out of order. The new row's qty is 0, which fits no tier, so its tax
        // price becomes 7, the price of the tier starting lowest at 1.
        view.closeChildForm(Collections.singletonMap("entry", Arrays.asList(tier(3, 0, 4), tier(1, 3, 7))));
        assertEquals("7", num(rows(view, "entryentity").get(1).getBigDecimal("taxprice")),
                "qty 0 fits no tier: the lowest tier's price");
        assertEquals("3-0@4,1-3@7", tiers(view, 1), "the tiers go to the selected row, not the focused one");
        assertEquals("1-3@7,3-0@6", tiers(view, 0));
    }

    @Test
    void materialPickerHidesMaterialsOfThePlanAndOfPlansSharingAnOrganization() {
        // Plan A's own Screw and Plan B's Nut (B shares West with A) are both left out, so only
        // Bolt is offered.
        List<DynamicObject> listed = ((BasedataEdit) open().getControl("material")).openPicker();
        assertEquals(1, listed.size());
        assertEquals(bolt.getPkValue(), listed.get(0).getPkValue());
    }

    @Test
    void deletingListRowsAsksFirstThenDeletesTheirCopies() {
        FormView view = open();
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        // Deleting selected rows asks first. No keeps Screw, so a later delete asks again.
        view.invokeOperation("deleteentry");
        assertEquals(Collections.singletonList("删除后数据清空，无法恢复，确定要删除吗？"), view.getConfirmations());
        view.answerConfirm(MessageBoxResult.No);
        assertEquals("[Screw]", part(view));
        view.invokeOperation("deleteentry");
        assertEquals(2, view.getConfirmations().size(), "after No the next delete asks again");
        view.answerConfirm(MessageBoxResult.Yes);
        // Yes removes Screw from Plan A's list and from entryentity1, leaving only Nut.
        assertEquals("[]", part(view));
        assertEquals("[Nut@" + b + "]", all(view));
    }

    @Test
    void toProtocolEntryChecksLadderPricesThenReturnsEachRowPerOrganizationAndCloses() {
        FormView view = open();
        tree(view).click(b);
        // Turning Nut into type B without tiers makes toprotocolentry fail with a notification
        // naming Plan B and row 1.
        view.getModel().setValue("entrypricetype", "B", 0);
        assertFalse(view.invokeOperation("toprotocolentry"));
        assertEquals(Collections.singletonList("在Plan B中第1行分录没有设置阶梯价。\n"), view.getNotifications());
        tree(view).click(a);
        view.invokeOperation("newentry");
        // A second Plan A row, Bolt of type B without tiers, adds a second failure. Both failures
        // are then reported in one message under a failure header, and the form stays open without
        // returned data.
        view.getModel().setValue("material", bolt.getPkValue(), 1);
        view.getModel().setValue("materialname", "Bolt", 1);
        view.getModel().setValue("entrypricetype", "B", 1);
        assertFalse(view.invokeOperation("toprotocolentry"));
        String message = view.getMessages().get(0);
        assertTrue(message.startsWith("生成失败\n") && message.contains("在Plan A中第2行分录没有设置阶梯价。")
                && message.contains("在Plan B中第1行分录没有设置阶梯价。"), message);
        assertFalse(view.isClosed());
        assertNull(view.getReturnedData());

        // With the parameter off, the tier check is skipped and the form closes. Each row is
        // returned once per organization of its plan: Bolt and Screw for East and West, and Nut
        // for West and North.
        SystemParamServiceHelper.setAppParameter("UUPIH+47DAK", "latestladderprice", "false");
        assertTrue(view.invokeOperation("toprotocolentry"));
        assertTrue(view.isClosed());
        String e = east.getString("id"), w = west.getString("id"), n = north.getString("id");
        String boltGroup = "Bolt_" + bolt.getPkValue() + "@", nutGroup = "Nut_" + nut.getPkValue() + "@";
        String screwGroup = "Screw_" + screw.getPkValue() + "@";
        assertEquals(Arrays.asList(boltGroup + e, boltGroup + w, nutGroup + w, nutGroup + n, screwGroup + e,
                screwGroup + w), returned(view));
    }

    @Test
    void closingReturnsTheDataUnlessLocked() {
        // Closing an unlocked form returns the four row and organization pairs of the seed, Screw
        // for East and West and Nut for West and North. A locked form returns nothing.
        FormView view = open();
        view.close();
        assertTrue(view.isClosed());
        assertEquals(4, returned(view).size());
        FormView locked = open("lock", true);
        locked.close();
        assertNull(locked.getReturnedData());
    }
}
