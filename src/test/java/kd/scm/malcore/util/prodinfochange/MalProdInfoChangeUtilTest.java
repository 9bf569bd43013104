/*
 * Checks MalProdInfoChangeUtil and the change handles that build and apply product change bills.
 * seed saves a product with a name, tax rate, organization, SPU number, two pictures, a supplier
 * id and two attribute rows, 颜色=红 then 尺寸=L. It also saves unused attribute values and two unused
 * attributes, one with type 1 and one with type 0. Each test loads the stored product through
 * edited, changes it, and calls pushProdChgBill through push. push compares the edit with the
 * stored product and saves a pmm_prodchange_manage bill, and bill loads that bill back by the
 * returned id. The handles then write the bill's changes onto another loaded copy, which is saved
 * and reloaded to check the result.
 */
package kd.scm.malcore.util.prodinfochange;

import static kd.scm.common.plugin.TestRecords.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.malcore.util.prodinfochange.handle.CommonFieldChangeHandle;
import kd.scm.malcore.util.prodinfochange.handle.Impl.PicturePropChangeHandleImpl;
import kd.scm.malcore.util.prodinfochange.handle.Impl.ProdAttributeEntryChangeHandleImpl;

class MalProdInfoChangeUtilTest {
    /**
     * Entity names for the change bill, the product and the attribute value.
     */
    private static final String CHG = "pmm_prodchange_manage";
    private static final String PROD = "pmm_prodmanage";
    private static final String VALUE = "pmm_prodattributevalue";

    /**
     * Records saved by seed; prod is the product every test edits.
     */
    private DynamicObject org, tax2, color, size, material, place, red, large, xlarge, cotton, prod;

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        // Current user 7 becomes the creator of each bill.
        RequestContext.get().setCurrUserId(7);
        org = rec("bos_org", "name", "org1");
        tax2 = rec("bd_taxrate", "name", "9%");
        // attributetype is empty for 颜色 and 尺寸, 1 for 材质 and 0 for 产地. The SPU test shows that
        // adding the type 1 attribute affects an SPU and adding the type 0 one does not.
        color = attr("颜色", "");
        size = attr("尺寸", "");
        material = attr("材质", "1");
        place = attr("产地", "0");
        red = rec(VALUE, "name", "红");
        large = rec(VALUE, "name", "L");
        xlarge = rec(VALUE, "name", "XL");
        cotton = rec(VALUE, "name", "棉");
        // The product starts at tax rate 13% under org1, with SPU number SPU1, thumbnail a.png,
        // picture1 p1.png and supplier 8801. Its attribute rows are added after this first save
        // and saved again.
        prod = rec(PROD, "name", "T恤", "taxrateid", rec("bd_taxrate", "name", "13%"), "createorg", org,
                "spunumber", "SPU1", "thumbnail", "a.png", "picture1", "p1.png", "supplier_id", 8801L);
        DynamicObjectCollection rows = prod.getDynamicObjectCollection("prodattributeentry");
        // Row order sets the positions: 颜色 first and 尺寸 second, which the bill later reports as
        // old seq 2 for 尺寸.
        row(rows, color, red);
        row(rows, size, large);
        SaveServiceHelper.save(prod);
    }

    @Test
    void pushProdChgBillSavesOneBillWithEveryChange() {
        Map<String, Object> res = pushMain();
        assertEquals(true, res.get("succed"));
        // One bill is stored even though many fields change.
        assertEquals(1, QueryServiceHelper.query(CHG, "id", null).size());
        DynamicObject bill = bill(res);
        // The header holds the product, org1 as the creating organization, creator 7, billstatus
        // A, origin 1 as passed, and the supplier copied from the product.
        assertEquals(Arrays.asList(prod.getPkValue(), org.getPkValue(), 7L, "A", "1", 8801L), Arrays.asList(bill.get("prod_id"),
                bill.get("org_id"), bill.get("creator_id"), bill.get("billstatus"), bill.get("origin"), bill.get("supplier_id")));
        // Ids of the stored 颜色 and 尺寸 rows, which the bill entries reference as srcbillentryid.
        String rowA = id(rows(prod).get(0)), rowB = id(rows(prod).get(1));
        List<String> entries = new ArrayList<>();
        // Tracks the tax-rate entry's seq against the highest seq of all other entries.
        int taxSeq = 0, otherSeq = 0;
        for (DynamicObject e : bill.getDynamicObjectCollection("entryentity")) {
            entries.add(String.join("|", e.getString("chgfield"), e.getString("fieldname"), e.getString("oldvalue"),
                    e.getString("newvalue"), e.getString("srcdata"), e.getString("srcbillentryid"), e.getString("entryseq")));
            if ("taxrateid".equals(e.getString("fieldname"))) {
                taxSeq = e.getInt("seq");
            } else {
                otherSeq = Math.max(otherSeq, e.getInt("seq"));
            }
        }
        // Each entry reads chgfield|fieldname|old|new|srcdata|source row id|entry seq. The entries
        // cover the name change, the tax rate with the new rate's id as srcdata, and 尺寸 on row B
        // going from L to XL and from seq 2 to 1 at entry seq 1. They also cover 材质=棉 added with
        // no source row at entry seq 2, and 颜色=红 removed from row A with empty new values.
        assertEquals(Arrays.asList(
                "商品名称|name|T恤|T恤2|T恤2||",
                "税率|taxrateid|13%|9%|" + id(tax2) + "||",
                "属性值|prodattributevalue|L|XL|" + id(xlarge) + "|" + rowB + "|1",
                "序号|seq|2|1|" + id(size) + "|" + rowB + "|1",
                "属性|prodattribute||材质|" + id(material) + "||2",
                "属性值|prodattributevalue||棉|" + id(cotton) + "||2",
                "属性|prodattribute|颜色|||" + rowA + "|",
                "属性值|prodattributevalue|红|||" + rowA + "|"), entries);
        assertTrue(taxSeq > otherSeq, "tax rate entry comes after the others");
        // The header summaries show 材质【棉】 added, 颜色【红】 deleted, and 尺寸's new value and position
        // joined by 、. They also show the old and new thumbnail, and picture1 now empty.
        assertEquals(Arrays.asList("材质【棉】", "颜色【红】", "尺寸【XL】、尺寸【序号1】", "a.png>b.png", "p1.png>"),
                Arrays.asList(bill.getString("attributeadd"), bill.getString("attributedelete"),
                        bill.getString("attributeupdate"), bill.getString("oldthumbnail") + ">" + bill.getString("thumbnail"),
                        bill.getString("oldpicture1") + ">" + bill.getString("picture1")));
    }

    @Test
    void changeEffectUpdateProdAppliesTheSavedBill() {
        // The three handles apply the header fields, the pictures and the attribute rows in turn.
        // Saving and reloading checks the stored product, not only the in-memory copy.
        DynamicObject bill = bill(pushMain());
        DynamicObject p = edited();
        new CommonFieldChangeHandle().changeEffectUpdateProd(bill, p);
        new PicturePropChangeHandleImpl().changeEffectUpdateProd(bill, p);
        new ProdAttributeEntryChangeHandleImpl().changeEffectUpdateProd(bill, p);
        SaveServiceHelper.save(p);
        p = edited();
        assertEquals(Arrays.asList("T恤2", tax2.getPkValue(), "b.png", ""),
                Arrays.asList(p.get("name"), p.get("taxrateid_id"), p.get("thumbnail"), p.get("picture1")));
        List<String> rows = new ArrayList<>();
        for (DynamicObject r : rows(p)) {
            rows.add(r.getInt("seq") + r.getDynamicObject("prodattribute").getString("name") + "="
                    + r.getDynamicObject("prodattributevalue").getString("name"));
        }
        // After applying, 颜色 is gone, 尺寸=XL sits at seq 1, and 材质=棉 is appended at seq 2.
        assertEquals(Arrays.asList("1尺寸=XL", "2材质=棉"), rows);
    }

    @Test
    void aClearedAndThenRefilledAttributeValueIsPushedAndApplied() {
        // The first pass clears 尺寸's value and the second sets it to XL. Each pass pushes, applies
        // only the attribute handle, and keeps two rows.
        for (DynamicObject value : new DynamicObject[] {null, xlarge}) {
            DynamicObject e = edited();
            rows(e).get(1).set("prodattributevalue", value);
            DynamicObject bill = bill(push(e, "1"));
            DynamicObject p = edited();
            new ProdAttributeEntryChangeHandleImpl().changeEffectUpdateProd(bill, p);
            SaveServiceHelper.save(p);
            assertEquals(2, rows(edited()).size());
            // A cleared reference reads back as id 0L.
            assertEquals(value == null ? 0L : value.getPkValue(), rows(edited()).get(1).get("prodattributevalue_id"));
        }
    }

    @Test
    void answersForUnstoredUnchangedAndOrderLinkedProducts() {
        DynamicObject unstored = BusinessDataServiceHelper.newDynamicObject(PROD);
        unstored.set("name", "新品");
        // A product never saved gives success with billid 0, an empty message and no stored bill.
        assertEquals(Arrays.asList(true, 0, ""), answer(push(unstored, "1")));
        // Pushing an unchanged copy fails with the no-change message.
        assertEquals(Arrays.asList(false, 0, "商品未发生变更。"), answer(push(edited(), "1")));
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        // A saved mal_order row pointing at the product makes a name change fail with the
        // order-linked message. None of these three pushes stores a bill.
        order.getDynamicObjectCollection("entryentity").addNew().set("goods", prod);
        SaveServiceHelper.save(order);
        DynamicObject named = edited();
        named.set("name", "T恤2");
        assertEquals(Arrays.asList(false, 0, "商品已关联订单，部分信息不能修改，请退出后重新发起。"), answer(push(named, "1")));
        assertEquals(0, QueryServiceHelper.query(CHG, "id", null).size());
        DynamicObject pictured = edited();
        // A thumbnail change alone still succeeds and stores a bill, even with the order present.
        pictured.set("thumbnail", "b.png");
        assertEquals(true, push(pictured, "1").get("succed"), "a picture alone is a change that orders allow");
        assertEquals(1, QueryServiceHelper.query(CHG, "id", null).size());
    }

    @Test
    void origin2PicksTheOrgByPermission() {
        // With origin 2, the bill's organization depends on the user's permitted organizations and
        // the context organization 600. It is the creating organization if permitted, else 600 if
        // permitted, else 500 when that is the only one granted. With all organizations permitted,
        // it is the creating organization.
        RequestContext.get().setCurrUserId(8);
        RequestContext.get().setOrgId(600L);
        long create = (Long) org.getPkValue();
        DynamicObject e = edited();
        e.set("name", "T恤2");
        PermissionServiceHelper.grantOrgs(8L, 500L, create, 600L);
        assertEquals(create, bill(push(e, "2")).getLong("org_id"));
        PermissionServiceHelper.grantOrgs(8L, 500L, 600L);
        assertEquals(600L, bill(push(e, "2")).getLong("org_id"));
        PermissionServiceHelper.grantOrgs(8L, 500L);
        assertEquals(500L, bill(push(e, "2")).getLong("org_id"));
        PermissionServiceHelper.grantAllOrgs(8L);
        assertEquals(create, bill(push(e, "2")).getLong("org_id"));
    }

    @Test
    void checkAttributeChangeInfluenceSpu() {
        // An SPU numbered SPU1, the product's spunumber, uses 颜色 as a base attribute and maps the
        // product as one of its SKUs.
        DynamicObject spu = BusinessDataServiceHelper.newDynamicObject("pmm_spu");
        spu.set("number", "SPU1");
        spu.getDynamicObjectCollection("baseattributeentry").addNew().set("prodattribute", color);
        DynamicObject sku = spu.getDynamicObjectCollection("spuskumapentry").addNew();
        sku.set("goods", prod);
        SaveServiceHelper.save(spu);
        // A new bill without entries affects no SPU.
        assertFalse(MalProdInfoChangeUtil.checkAttributeChangeInfluenceSPU(BusinessDataServiceHelper.newDynamicObject(CHG)));
        // Adding type 1 材质 counts, adding type 0 产地 does not, removing 颜色 (which the SPU uses)
        // counts, removing 尺寸 does not, and a value change alone does not.
        assertTrue(spu(rows -> row(rows, material, cotton)), "added attribute of type 1");
        assertFalse(spu(rows -> row(rows, place, cotton)), "added attribute of another type");
        assertTrue(spu(rows -> rows.remove(0)), "removed attribute that the SPU uses");
        assertFalse(spu(rows -> rows.remove(1)), "removed attribute that the SPU does not use");
        assertFalse(spu(rows -> rows.get(0).set("prodattributevalue", xlarge)), "a value change alone");
        // Once L is a sale attribute value of the SKU, removing 尺寸=L or replacing L with XL
        // affects the SPU.
        sku.getDynamicObjectCollection("spuatrdetailentry").addNew().set("saleprodattributevalueid", large.getPkValue());
        SaveServiceHelper.save(spu);
        assertTrue(spu(rows -> rows.remove(1)), "removed row whose value is a sale value of the SPU");
        assertTrue(spu(rows -> rows.get(1).set("prodattributevalue", xlarge)), "a replaced sale value of the SPU");
    }

    @Test
    void orderCheckAndHasChangeField() {
        // An empty bill has no change field and affects no order. Setting oldpicture4 alone counts
        // as a change.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(CHG);
        assertFalse(MalProdInfoChangeUtil.hasChangeField(bill));
        assertFalse(MalProdInfoChangeUtil.checkChangeFieldInfluenceMalOrder(bill));
        bill.set("oldpicture4", "x.png");
        assertTrue(MalProdInfoChangeUtil.hasChangeField(bill));
        DynamicObject entered = BusinessDataServiceHelper.newDynamicObject(CHG);
        DynamicObject entry = entered.getDynamicObjectCollection("entryentity").addNew();
        // An entry changing seq is a change that leaves orders unaffected, while one changing
        // model affects orders.
        entry.set("fieldname", "seq");
        assertTrue(MalProdInfoChangeUtil.hasChangeField(entered));
        assertFalse(MalProdInfoChangeUtil.checkChangeFieldInfluenceMalOrder(entered));
        entry.set("fieldname", "model");
        assertTrue(MalProdInfoChangeUtil.checkChangeFieldInfluenceMalOrder(entered));
    }

    /** The shared edit: name, tax rate, pictures; 颜色 removed, 尺寸 re-valued and moved to 1, 材质 added. */
    private Map<String, Object> pushMain() {
        DynamicObject e = edited();
        e.set("name", "T恤2");
        e.set("taxrateid", tax2.getPkValue());
        e.set("thumbnail", "b.png");
        e.set("picture1", "");
        DynamicObjectCollection rows = rows(e);
        // Removing index 0 drops 颜色, so the 尺寸 row moves to index 0, where it gets XL and seq 1.
        rows.remove(0);
        rows.get(0).set("prodattributevalue", xlarge);
        rows.get(0).set("seq", 1);
        row(rows, material, cotton);
        // Origin 1 is used by most tests. Origin 2 takes the permission path checked in
        // origin2PicksTheOrgByPermission.
        return push(e, "1");
    }

    /**
     * Applies the edit to a loaded product, pushes it with origin 1, and reports whether the saved
     * bill affects the SPU.
     */
    private boolean spu(Consumer<DynamicObjectCollection> edit) {
        DynamicObject e = edited();
        edit.accept(rows(e));
        return MalProdInfoChangeUtil.checkAttributeChangeInfluenceSPU(bill(push(e, "1")));
    }

    private static Map<String, Object> push(DynamicObject e, String origin) {
        return MalProdInfoChangeUtil.pushProdChgBill(e, CHG, origin);
    }

    private static List<Object> answer(Map<String, Object> res) {
        return Arrays.asList(res.get("succed"), res.get("billid"), res.get("message"));
    }

    private static DynamicObject bill(Map<String, Object> res) {
        // Loads the saved bill by the billid in the result map.
        return BusinessDataServiceHelper.loadSingleFromCache(res.get("billid"), CHG);
    }

    /**
     * Loads the stored product by id. Tests edit what it returns and push that edit against the
     * stored record.
     */
    private DynamicObject edited() {
        return BusinessDataServiceHelper.loadSingleFromCache(prod.getPkValue(), PROD);
    }

    private static DynamicObjectCollection rows(DynamicObject p) {
        return p.getDynamicObjectCollection("prodattributeentry");
    }

    private static String id(DynamicObject o) {
        return String.valueOf(o.getPkValue());
    }

    /**
     * Appends an attribute row with the given attribute and value. Callers save the owner when the
     * row must be stored.
     */
    private static void row(DynamicObjectCollection rows, DynamicObject attribute, DynamicObject value) {
        DynamicObject r = rows.addNew();
        r.set("prodattribute", attribute);
        r.set("prodattributevalue", value);
    }

    /**
     * Saves an attribute with the given attributetype and a pmm_prodattributename record of the
     * same name.
     */
    private static DynamicObject attr(String name, String type) {
        return rec("pmm_prodattribute", "name", name, "attributetype", type,
                "prodattributename", rec("pmm_prodattributename", "name", name));
    }

}
