/*
 * Runs one end-to-end scenario from main: it fills the request context, saves sample
 * organizations, a currency, a material, a protocol and two purchase plans, then opens forms by
 * key with parameter maps, drives their models and operations, and prints what comes back. The
 * product-change part pushes a change bill for an edited product, then applies that bill through
 * three change handlers in turn before saving the product. The private helpers build and save
 * records, build parameter maps from alternating key/value arguments, read a form's entry rows,
 * and reload a record by its primary key and entity name.
 */
package kd.scm.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;
import kd.scm.malcore.cache.MalSimpleObject;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.enums.ProdCommentTypeEnum;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.malcore.util.prodinfochange.MalProdInfoChangeUtil;
import kd.scm.malcore.util.prodinfochange.handle.CommonFieldChangeHandle;
import kd.scm.malcore.util.prodinfochange.handle.Impl.PicturePropChangeHandleImpl;
import kd.scm.malcore.util.prodinfochange.handle.Impl.ProdAttributeEntryChangeHandleImpl;

/**
 * Plays the host: seeds sample data in the stand-in store, opens the project's forms, drives them
 * as a user would, calls the utilities and prints what each job gives.
 */
public class Example {

    /** A cached object of the caller's own, as MalObjectCache expects. */
    public static class CartItem implements MalSimpleObject {
        public String goods;
        public int qty;
    }

    public static void main(String[] args) {
        RequestContext context = RequestContext.get();
        context.setCurrUserId(1001L);
        context.setTraceId("trace-1");
        context.setLocalSessionId("local-1");
        context.setGlobalSessionId("global-1");
        DynamicObject east = record("bos_org", "name", "华东采购中心");
        DynamicObject west = record("bos_org", "name", "华西采购中心");
        DynamicObject north = record("bos_org", "name", "华北采购中心");
        // The current org id is read from the east record after record() has saved it, so later
        // forms run as the east purchasing centre.
        context.setOrgId(east.getLong("id"));
        DynamicObject rmb = record("bd_currency", "name", "人民币");
        DynamicObject bolt = record("bd_material", "name", "螺栓");
        // The protocol is effective from time zero up to the moment the example runs, with purmode
        // "2" and status "A".
        DynamicObject protocol = record("pmm_protocol", "protocolname", "办公用品协议", "purmode", "2",
                "protocolstatus", "A", "effectdate", new Date(0L), "invaliddate", new Date());
        // The east and west org rows are added before the save on the next step, so they are
        // stored together with the protocol.
        protocol.getDynamicObjectCollection("entryentity").addNew().set("orgname", east);
        protocol.getDynamicObjectCollection("entryentity").addNew().set("orgname", west);
        SaveServiceHelper.save(protocol);
        // Plan A holds two orgs (east, west) and plan B holds one (north); their create times are
        // 1 ms and 2 ms.
        DynamicObject planA = plan("方案A", protocol, 1L, east, west);
        DynamicObject planB = plan("方案B", protocol, 2L, north);

        System.out.println("== pmm_purchaseorgshow: the organizations of 方案A");
        // The org-show form gets only plan A's primary key as purplanId; the loop prints the org
        // name of each row the form loads.
        FormView orgShow = FormView.open("pmm_purchaseorgshow", params("purplanId", planA.getPkValue()));
        for (DynamicObject row : entry(orgShow, "entryentity")) {
            System.out.println("  " + row.getDynamicObject("org").getString("name"));
        }

        System.out.println("== pmm_orgscopesetting: tick 华西采购中心 for a goods pool and confirm");
        // The goods starts with thumbnail pen.png; the product-change part later edits this same
        // record.
        DynamicObject goods = record("pmm_prodmanage", "number", "G-001", "name", "签字笔", "createorg", east,
                "thumbnail", "pen.png");
        DynamicObject pool = record("pmm_prodpool", "goods", goods, "protocol", protocol, "mallstatus", "A");
        // goodsid and prodPoolIds are one-element lists holding the goods id and the pool id;
        // status "1" is the value under which the test suite expects the contract tick to stay
        // editable.
        FormView scope = FormView.open("pmm_orgscopesetting", params("protocolid", protocol.getPkValue(),
                "goodsid", Collections.singletonList(goods.getLong("id")), "status", "1",
                "prodPoolIds", Collections.singletonList(pool.getLong("id"))));
        DynamicObjectCollection orgRows = entry(scope, "entryentity");
        // Rows are matched by primary key, so only the row whose org is west gets its status set
        // to true; every other row keeps its tick.
        for (int row = 0; row < orgRows.size(); row++) {
            if (west.getPkValue().equals(orgRows.get(row).getDynamicObject("orgname").getPkValue())) {
                scope.getModel().setValue("status", true, row);
            }
        }
        scope.invokeOperation("confirm");
        // The pool is reloaded so the printed org rows are the ones stored after confirm, not the
        // fields of the local pool object.
        for (DynamicObject row : reload(pool).getDynamicObjectCollection("entryentity")) {
            System.out.println("  pool org: " + row.getDynamicObject("orgname").getString("name"));
        }

        System.out.println("== pmm_purorgentryset: ladder price on 方案B, then save");
        // The latestladderprice parameter is set to "true" before the entry-set form opens, so the
        // form can read it when it loads.
        SystemParamServiceHelper.setAppParameter("UUPIH+47DAK", "latestladderprice", "true");
        // One list row for the bolt: price type "B", quantity 20, tax price 1.5, and purplanid as
        // plan B's key in text form.
        Map<String, Object> listRow = params("material", bolt.getPkValue(), "materialname", "螺栓",
                "entrypricetype", "B", "qty", 20, "taxprice", 1.5, "purplanid", planB.getPkValue().toString());
        // The map key is plan B's key as text, the same string clicked in the tree below; the row
        // list is a resizable ArrayList, not the fixed-size view that Arrays.asList returns.
        Map<String, Object> entrypros = params(planB.getPkValue().toString(), new ArrayList<>(Arrays.asList(listRow)));
        FormView entryset = FormView.open("pmm_purorgentryset", params("curr", rmb.getPkValue(),
                "loccurr", rmb.getPkValue(), "orgId", east.getPkValue(), "protocolId", protocol.getPkValue(),
                "entrypros", entrypros));
        TreeView tree = entryset.getControl("treeview");
        // Clicking the node whose id is plan B's key text shows that plan's rows from entrypros;
        // grid row 0 is the single bolt row.
        tree.click(planB.getPkValue().toString());
        EntryGrid grid = entryset.getControl("entryentity");
        grid.selectRows(0);
        entryset.invokeOperation("setladderprice");
        // Closing the child form hands back two ladder tiers in yuan: 1 to 10 at 1.5, and 10
        // upward at 1.2, since a qtyto of 0 sets no upper limit.
        entryset.closeChildForm(params("entry", Arrays.asList(
                new LadderPriceInfo(BigDecimal.ONE, BigDecimal.TEN, new BigDecimal("1.5"), rmb.getLong("id")),
                new LadderPriceInfo(BigDecimal.TEN, BigDecimal.ZERO, new BigDecimal("1.2"), rmb.getLong("id")))));
        entryset.invokeOperation("toprotocolentry");
        // The returned data is cast to a map whose "returnEntrys" list holds one map per row; any
        // other shape fails the casts with ClassCastException.
        Map<?, ?> returned = (Map<?, ?>) entryset.getReturnedData();
        for (Object row : (List<?>) returned.get("returnEntrys")) {
            Map<?, ?> map = (Map<?, ?>) row;
            System.out.println("  " + map.get("materialname") + " purorg=" + map.get("purorg") + " taxprice="
                    + map.get("taxprice") + " ladders=" + ((List<?>) map.get("subentryentity")).size());
        }

        System.out.println("== pushProdChgBill: rename 签字笔 and change its picture, then apply");
        // edited is a reloaded record; its new name and thumbnail are set in memory only and are
        // not saved before pushProdChgBill receives it.
        DynamicObject edited = reload(goods);
        edited.set("name", "中性签字笔");
        edited.set("thumbnail", "pen-v2.png");
        Map<String, Object> answer = MalProdInfoChangeUtil.pushProdChgBill(edited, "pmm_prodchange_manage", "1");
        System.out.println("  answer: " + answer);
        // The bill is loaded by the "billid" in the answer; each of its entry rows prints the
        // field's display name followed by its old and new value.
        DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(answer.get("billid"), "pmm_prodchange_manage");
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            System.out.println("  " + row.getString("chgfield") + ": " + row.getString("oldvalue") + " -> "
                    + row.getString("newvalue"));
        }
        System.out.println("  picture: " + bill.getString("oldthumbnail") + " -> " + bill.getString("thumbnail"));
        DynamicObject product = reload(goods);
        // The three handlers are applied in turn to one reloaded product, which is saved only
        // after all of them. The common handler writes back header rows of type "1" or "2" from
        // their srcdata.
        new CommonFieldChangeHandle().changeEffectUpdateProd(bill, product);
        new PicturePropChangeHandleImpl().changeEffectUpdateProd(bill, product);
        new ProdAttributeEntryChangeHandleImpl().changeEffectUpdateProd(bill, product);
        SaveServiceHelper.save(product);
        // The product is reloaded after the save, so the printed name and thumbnail are the stored
        // values.
        product = reload(goods);
        System.out.println("  product now: " + product.getString("name") + ", " + product.getString("thumbnail"));

        System.out.println("== utilities");
        CartItem item = new CartItem();
        item.goods = "G-001";
        item.qty = 3;
        // The cache is looked up by the CartItem class; the item stored under "cart" is read back
        // at once, and its qty of 3 is printed.
        MalObjectCache.get(CartItem.class).put("cart", item);
        System.out.println("  MalObjectCache: qty " + MalObjectCache.get(CartItem.class).get("cart").qty);
        System.out.println("  CacheKeyHelper: " + CacheKeyHelper.keyForTrace("cart") + ", "
                + CacheKeyHelper.keyForLocalSession("cart") + ", " + CacheKeyHelper.keyForGlobalSession("cart"));
        // The ES config record is saved under MalConfigUtil's default config id with enable "1"
        // before isSearchV1 is read.
        record("pbd_esconfig", "id", MalConfigUtil.DEFAULT_ESCONFIGID, "enable", "1");
        System.out.println("  MalConfigUtil.isSearchV1: " + MalConfigUtil.isSearchV1());
        System.out.println("  ProdCommentTypeEnum: " + ProdCommentTypeEnum.fromVal("A") + ", "
                + ProdCommentTypeEnum.getEnumKey("E") + ", " + ProdCommentTypeEnum.fromVal("Z").getName());
    }

    /**
     * values alternates field name and value, e.g. ("name", "螺栓") sets one field; an odd count
     * throws ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException. The
     * record is saved before it is returned.
     */
    private static DynamicObject record(String entity, Object... values) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(record);
        return record;
    }

    /**
     * Builds a purchase plan tied to the protocol, with createTime taken as milliseconds since
     * epoch and one entry row per org, and saves it.
     */
    private static DynamicObject plan(String name, DynamicObject protocol, long createTime, DynamicObject... orgs) {
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("pmm_purchaseplan");
        plan.set("name", name);
        plan.set("protocol", protocol);
        plan.set("createtime", new Date(createTime));
        for (DynamicObject org : orgs) {
            plan.getDynamicObjectCollection("entryentity").addNew().set("org", org);
        }
        SaveServiceHelper.save(plan);
        return plan;
    }

    /**
     * Same alternating layout as record(); a repeated key keeps its last value because HashMap.put
     * replaces the earlier one.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Reads the named entry collection from the data entity of the form's model.
     */
    private static DynamicObjectCollection entry(FormView view, String entryKey) {
        return view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
    }

    private static DynamicObject reload(DynamicObject record) {
        // The entity name comes from the record's own type, so one helper reloads orgs, pools and
        // goods alike.
        return BusinessDataServiceHelper.loadSingleFromCache(record.getPkValue(), record.getDataEntityType().getName());
    }
}
