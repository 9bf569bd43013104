/*
 * Lets a user edit which organisations may sell product-pool goods, and writes that choice back to
 * the pool records. When new data is created, initEntryData fills the org rows from existing pool
 * records and protocol lines. It also puts two visibility flags in the page cache, and
 * afterBindData reads them together with the "status" custom parameter to enable or hide controls.
 * The org picker leaves out orgs already listed and orgs tied to protocols whose validity
 * overlaps. Switching to group-wide visibility or ticking a row's status runs the same overlap
 * query. On "confirm" with prodPoolIds passed, the ticked orgs and the visibility flag are saved
 * and the salestatusset operation runs.
 */
package kd.scm.common.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 商品池组织销售范围编辑
 */
public class PmmOrgScopeSettingEdit
        extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Used only by getConflictOrgIds, to log the conflict org sets it builds.
     */
    private static Log log = LogFactory.getLog(PmmOrgScopeSettingEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // initData writes the "isGoodView" and "isgoodvisible" page-cache entries that
        // afterBindData reads later.
        initData();
    }

    private void initData() {
        // Delegates all row and flag setup to initEntryData.
        initEntryData();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Both values are strings cached by initEntryData. A missing entry becomes "null" through
        // String.valueOf, which Boolean.parseBoolean reads as false.
        String isGoodView = this.getPageCache().get("isGoodView");
        String isgoodvisible = this.getPageCache().get("isgoodvisible");
        Object status = customParams.get("status");

        // 存续期间的商品
        if (status.equals("0")) {
            // 不可新增/删除行, 不可点击"确定" , 不可修改是否全集团可见已关联商品
            this.getView().setEnable(Boolean.FALSE, new String[] { "isgoodvisible", "entryap" });
            // With status "0" the form is read-only: the visibility switch and the grid are
            // disabled, and the add, delete and confirm buttons are hidden.
            this.getView().setVisible(Boolean.FALSE, new String[] { "newentry", "deleteentry" });
            this.getView().setVisible(Boolean.FALSE, new String[] { "confirm" });
        } else {
            // 商品设置全集团可见时，允许修改是否全集团可见、组织列表及新增/删除行
            if (Boolean.parseBoolean(String.valueOf(isGoodView))) {
                // Goods visible group-wide: the switch, the grid and the add/delete buttons are
                // all enabled.
                this.getView().setEnable(Boolean.TRUE, new String[] { "isgoodvisible", "entryap" });
                this.getView().setEnable(Boolean.TRUE, new String[] { "newentry", "deleteentry" });
            } else {
                // The rows here are the ones initEntryData created, so each is locked by its
                // index.
                DynamicObjectCollection entryentity =
                        this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                // 是否全集团可见可修改，可新增/删除行，已有行组织及合同标识不可编辑
                if (Boolean.parseBoolean(String.valueOf(isgoodvisible))) {
                    // The isgoodvisible flag is true when the orgs came from the pool or purmode
                    // "1". In that case rows may be added, but the org and status of existing rows
                    // are frozen.
                    this.getView().setEnable(Boolean.TRUE, new String[] { "isgoodvisible" });
                    this.getView().setVisible(Boolean.TRUE, new String[] { "newentry", "deleteentry" });
                    for (int i = 0; i < entryentity.size(); i++) {
                        // 组织不可编辑
                        this.getView().setEnable(Boolean.FALSE, i, new String[] { "orgname" });
                        // 合同标识不可编辑
                        this.getView().setEnable(Boolean.FALSE, i, new String[] { "status" });
                    }
                } else {
                    // 将是否全集团可见设置为不可编辑
                    this.getView().setEnable(Boolean.FALSE, new String[] { "isgoodvisible" });
                    // 隐藏【新增】【删除】按钮
                    this.getView().setVisible(Boolean.FALSE, new String[] { "newentry", "deleteentry" });
                    // The flag is false when orgs came from protocol lines: rows cannot be added,
                    // and only each row's status tick stays editable.
                    for (int i = 0; i < entryentity.size(); i++) {
                        // 允许编辑合同标识、组织不可编辑
                        this.getView().setEnable(Boolean.FALSE, i, new String[] { "orgname" });
                    }
                }
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // 控制关联组织合同编辑性
        DynamicObjectCollection entryentity =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Every row's contract tick is locked after any add. The org is enabled on a new row that
        // has none yet; rows that already have one keep the lock that afterBindData set.
        for (int i = 0; i < entryentity.size(); i++) {
            DynamicObject row = entryentity.get(i);
            if (null == row.getDynamicObject("orgname")) {
                this.getView().setEnable(Boolean.TRUE, i, new String[] { "orgname" });
            }
            // 合同标识不可编辑
            this.getView().setEnable(Boolean.FALSE, i, new String[] { "status" });
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin as the orgname picker's listener, so beforeF7Select can narrow the
        // org list.
        BasedataEdit orgName = this.getControl("orgname");
        orgName.addBeforeF7SelectListener(this);
    }

    private void initEntryData() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object protocolid = customParams.get("protocolid");
        Object protocolentryid = customParams.get("protocolentryid");
        // goodsid is read as a list of goods ids. Its size decides below whether the pool lookup
        // runs and whether new rows start ticked.
        List<Long> goodsid = (List<Long>) customParams.get("goodsid");
        // Maps org id to the row's status value: "1" means ticked, "0" unticked. Orgs already
        // present are never overwritten, so pool-derived "1" entries take priority.
        Map<Long, String> orgMap = new HashMap<>(1024);
        // Stays true only when no org rows are loaded. Any org data forces it to false.
        boolean isGoodView = true;// 是否全集团可见

        boolean isExistPool = false;

        // The pool lookup runs when goods are given or specific pool ids are passed.
        if (0 != goodsid.size() || null != customParams.get("prodPoolIds")) {
            Map<Long, String> orgPoolMap = new HashMap<>(1024);
            // 查询商品池存量数据该商品下已设置协议资质(组织维度)，作为初始数据
            isExistPool = getIsExistPool(orgPoolMap);
            orgMap.putAll(orgPoolMap);
        }

        // A missing parameter becomes "null" and parses as false, which selects the
        // non-differentarea path.
        boolean differentarea = Boolean.parseBoolean(String.valueOf(customParams.get("differentarea")));
        boolean isgoodvisible = true;
        // 从采购协议、商品目录引入商品池，则加载已引入组织及是否允许编辑
        if (null != protocolid && Long.parseLong(String.valueOf(protocolid)) != 0L) {
            // 是否显示合同
            String enable = "0";

            // 无商品，或无存量组织数据且商品池不存在时，显示合同
            if (0 == goodsid.size() || orgMap.size() == 0 && !isExistPool) {
                // Because && binds tighter than ||, this reads as: no goods, or (no pool orgs and
                // no pool record). For goodsid [5] with no pool record, rows start ticked. If a
                // pool exists but has no org lines, rows start with "0".
                enable = "1";
            }

            if (differentarea) {
                // 协议采购组织数据
                QFilter qFilter = new QFilter("id", "=", Long.parseLong(String.valueOf(protocolid)));
                // Returns one row per entryentity1 line of the protocol.
                DynamicObjectCollection protocols =
                        QueryServiceHelper.query("pmm_protocol", "entryentity1.id,entryentity1.purplanid,entryentity1.purorg",
                                qFilter.toArray());
                // 协议行id
                long protocolEntryId = Long.parseLong(String.valueOf(protocolentryid));
                // 协议行采购方案id
                long purPlanId = 0;
                // Finds the purchase-plan id of the given protocol line. If no line id matches,
                // purPlanId stays 0 and only lines whose plan is 0 are taken below.
                for (DynamicObject pool : protocols) {
                    if (protocolEntryId == pool.getLong("entryentity1.id")) {
                        purPlanId = pool.getLong("entryentity1.purplanid");
                    }
                }
                // 获取与该协议行采购方案id一致的组织集合
                for (DynamicObject pool : protocols) {
                    long orgId = pool.getLong("entryentity1.purorg");
                    // Adds each purchase org on a line with the same plan, skipping orgs already
                    // in the map. For example, lines (org 7, plan 2) and (org 8, plan 3) with
                    // purPlanId 2 add only org 7.
                    if (null == orgMap.get(orgId) && purPlanId == pool.getLong("entryentity1.purplanid")) {
                        orgMap.put(orgId, enable);
                    }
                }

                // Setting both flags false makes afterBindData lock the switch and hide
                // add/delete, so only the per-row ticks remain editable.
                isGoodView = false;// 是否全集团可见
                // 不可编辑、强制设置为关闭
                isgoodvisible = false;
            } else {
                // 协议数据，包含多条记录
                QFilter qFilter = new QFilter("id", "=", Long.parseLong(String.valueOf(protocolid)));
                // One row per protocol entryentity line. purmode is a header field, so the first
                // row is enough to read it.
                DynamicObjectCollection protocols =
                        QueryServiceHelper.query("pmm_protocol", "purmode,entryentity.orgname", qFilter.toArray());
                if (protocols.size() > 0) {
                    DynamicObject protocolInfo = protocols.get(0);
                    // 采购模式不为1时，取协议组织作为初始数据
                    if (!protocolInfo.getString("purmode").equals("1")) {
                        for (DynamicObject pool : protocols) {
                            long orgId = pool.getLong("entryentity.orgname");

                            // An org id of 0 marks a line with no org, and such lines are skipped.
                            if (0L != orgId && null == orgMap.get(orgId)) {
                                orgMap.put(orgId, enable);
                            }
                        }

                        // 不可编辑、强制设置为非全集团可见
                        isgoodvisible = false;
                        isGoodView = false;// 是否全集团可见
                    } else {
                        // 如果有数据，则设置为强制关闭
                        if (orgMap.size() > 0) {
                            // With purmode "1" no protocol orgs are added. Visibility is only
                            // forced off when pool orgs already exist.
                            isGoodView = false;// 是否全集团可见
                        }

                        if (orgMap.size() == 0 && null != this.getPageCache().get("isGoodView")) {
                            // With no org rows, the visibility cached by getIsExistPool is used
                            // instead. That happens when pool rows were found but none carried an
                            // org.
                            isGoodView = Boolean.parseBoolean(String.valueOf(this.getPageCache().get("isGoodView")));
                        }
                    }
                }
            }
        } else {

            // 如果有数据，则设置为强制关闭
            if (orgMap.size() > 0) {
                isGoodView = false;// 是否全集团可见
            }

            if (orgMap.size() == 0 && null != this.getPageCache().get("isGoodView")) {
                isGoodView = Boolean.parseBoolean(String.valueOf(this.getPageCache().get("isGoodView")));
            }
        }

        // Rows are numbered 0..n-1 in HashMap iteration order, so the grid order does not follow
        // org ids. orgname_id sets the org by id, and status gets the "1"/"0" flag.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        for (Map.Entry<Long, String> map : orgMap.entrySet()) {
            ts.set("orgname_id", map.getKey(), index);
            ts.set("status", map.getValue(), index);
            index++;
        }
        // The rows are created in one batch inside the model's init mode. updateView then redraws
        // the grid.
        this.getModel().beginInit();
        model.batchCreateNewEntryRow("entryentity", ts);
        this.getModel().endInit();
        this.getView().updateView("entryentity");

        // These are the values afterBindData reads. They overwrite any value getIsExistPool cached
        // earlier.
        this.getPageCache().put("isGoodView", String.valueOf(isGoodView));
        this.getPageCache().put("isgoodvisible", String.valueOf(isgoodvisible));
        // The field takes isGoodView. The isgoodvisible variable only decides, in afterBindData,
        // whether the field may be edited.
        this.getModel().setValue("isgoodvisible", isGoodView);
    }

    /**
     * 查询商品池存量数据该商品下已设置协议资质(组织维度)，作为初始数据
     * 
     * @return boolean
     */
    private boolean getIsExistPool(Map<Long, String> orgMap) {
        // Adds each pool org found to the caller's map as "1". Returns true once any pool row
        // matches, even one with no org.
        boolean isExistPool = false;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        QFilter qFilter = null;
        if (null != customParams.get("prodPoolIds")) {
            List<Long> prodPoolIds = (List<Long>) customParams.get("prodPoolIds");
            // Only the first pool id is queried, so its org lines seed the rows for every pool
            // being edited.
            qFilter = new QFilter("id", "=", prodPoolIds.get(0));
        } else {
            Object protocolid = customParams.get("protocolid");
            Object protocolentryid = customParams.get("protocolentryid");
            List<Long> goodsId = (List<Long>) customParams.get("goodsid");
            // Without pool ids, pools are found by goods, narrowed by protocol line and protocol
            // when those ids are present.
            qFilter = new QFilter("goods.id", "in", goodsId);
            if (null != protocolentryid) {
                qFilter.and(new QFilter("protocolentry.id", "=",
                        Long.parseLong(String.valueOf(protocolentryid))));
            }
            if (null != protocolid) {
                qFilter.and(new QFilter("protocol.id", "=",
                        Long.parseLong(String.valueOf(protocolid))));
            }
        }
        boolean isGoodView = true;
        // One row per pool entry line, each also carrying the pool's isgoodvisible.
        DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
                "entryentity.orgname,isgoodvisible", qFilter.toArray());
        // 组织赋值
        for (DynamicObject pool : prodPools) {
            long orgId = pool.getLong("entryentity.orgname");

            if (0L != orgId) {
                orgMap.put(orgId, "1");
            }
            isExistPool = true;
            // The last row read decides the cached visibility.
            isGoodView = pool.getBoolean("isgoodvisible");
        }

        if (prodPools.size() > 0) {
            // The cache is written only when rows were found, so a missing entry tells
            // initEntryData that no pool exists.
            this.getPageCache().put("isGoodView", String.valueOf(isGoodView));
        }

        return isExistPool;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        // Only the orgname picker is filtered.
        if ("orgname".equals(property.getName())) {
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            QFilter qFilter = null;
            // 排除已选组织与冲突组织的并集
            List<Long> orgFilterIdList = new ArrayList<>(entryEntity.size());
            for (DynamicObject entry : entryEntity) {
                orgFilterIdList.add(entry.getLong("orgname_id"));
            }

            // 存在多个生效期重叠的协议资质时需要检查组织并排除对应的组织
            Set<Long> conflictOrgIds = getConflictOrgIds();
            orgFilterIdList.addAll(conflictOrgIds);

            // With nothing to exclude the filter stays null, and the picker shows every org.
            if (orgFilterIdList.size() > 0) {
                qFilter = new QFilter("id", "not in", orgFilterIdList);
            }

            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the switch to true is checked. Turning visibility off needs no check.
        if ("isgoodvisible".equals(name) && (Boolean) e.getChangeSet()[0].getNewValue()) {
            Set<Long> conflictOrgIds = getConflictOrgIds();
            if (conflictOrgIds.size() > 0) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("该生效期间，商品已关联多个组织隔离的协议，不支持将可售组织改为全集团共享。",
                                "PmmOrgScopeSettingEdit_2", "scm-malcore-common", new Object[0]));
                // Resetting to false fires this handler again, but the value is now false, so
                // nothing else runs.
                this.getModel().setValue("isgoodvisible", false);
            } else {
                // With group-wide visibility no org list is needed, so all rows are removed.
                this.getModel().deleteEntryData("entryentity");
            }
        }

        if ("status".equals(name) && (Boolean) e.getChangeSet()[0].getNewValue()) {
            int rowIndex = e.getChangeSet()[0].getRowIndex();
            // The first change-set entry gives the row whose tick was set.
            checkConflictOrgIds(rowIndex);
        }
    }

    private void checkConflictOrgIds(int rowIndex) {
        // Reads the org of the row just ticked. Its id is compared with the org on every
        // overlapping pool line.
        DynamicObject org = (DynamicObject) this.getModel().getValue("orgname", rowIndex);
        Long checkOrgId = org.getLong("id");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String protocolId = String.valueOf(customParams.get("protocolid"));
        List<Long> goodsId = (List<Long>) customParams.get("goodsid");
        // Same pool query as getConflictOrgIds: goods in goodsid, linked to a protocol, protocol
        // status A or B, mall status A or B. It also reads goods number and protocol name for the
        // message.
        QFilter qFilter = new QFilter("goods.id", "in", goodsId);
        // 存在协议
        qFilter.and(new QFilter("protocol.id", "!=", 0L));
        // 协议生效或已过期
        QFilter protocolStatus = new QFilter("protocol.protocolstatus", "=", "A");
        protocolStatus.or(new QFilter("protocol.protocolstatus", "=", "B"));
        // 商城态生效、过期状态
        QFilter malstatus = new QFilter("mallstatus", "=", "A");
        malstatus.or(new QFilter("mallstatus", "=", "B"));
        qFilter.and(protocolStatus).and(malstatus);
        String prodPoolSelectors =
                "id,goods.id,goods.number,protocol.id,protocol.protocolname,protocol.effectdate,protocol.invaliddate,isgoodvisible,entryentity.orgname.id orgname";
        DynamicObjectCollection prodPoolDynColl =
                QueryServiceHelper.query("pmm_prodpool", prodPoolSelectors, qFilter.toArray());
        Date srcEffectdate = null;
        Date srcInvaliddate = null;
        boolean protocolIsGoodVisible = false;
        Map<String,String> goodsNo_protocolNameMap =new HashMap<>(1024);
        for (DynamicObject row : prodPoolDynColl) {
            // protocolId is the string form of the custom parameter. If the current protocol
            // appears on several rows, the last one sets the source dates and visibility.
            if (protocolId.equals(row.getString("protocol.id"))) {
                protocolIsGoodVisible = row.getBoolean("isgoodvisible");
                srcEffectdate = row.getDate("protocol.effectdate");
                srcInvaliddate = row.getDate("protocol.invaliddate");
            }
        }
        for (DynamicObject row : prodPoolDynColl) {// 生效期重叠的协议
            if (null != srcEffectdate && null != srcInvaliddate && !protocolId.equals(row.getString("protocol.id"))) {
                Date tarEffectdate = row.getDate("protocol.effectdate");
                Date tarInvaliddate = row.getDate("protocol.invaliddate");
                long orgId = row.getLong("orgname");
                boolean tarProtocolIsGoodVisible = row.getBoolean("isgoodvisible");
                // The inclusive overlap test: the target must not start after the source ends, and
                // must not end before it starts. For example, a source valid days 10–20 and a
                // target valid days 20–30 overlap, because both tests pass on day 20.
                if (!tarEffectdate.after(srcInvaliddate) && !tarInvaliddate.before(srcEffectdate)) {
                    // 1.机构为当前机构
                    // 2.当前协议全集团可见，即机构也全部可见
                    // 3.目标商品协议全集团可见，商品所在机构都可销售
                    if (checkOrgId == orgId || (protocolIsGoodVisible && 0L != orgId) || tarProtocolIsGoodVisible) {                        
                        // Keyed by goods number, so each goods gets one message and the last
                        // conflicting protocol name wins.
                        goodsNo_protocolNameMap.put(row.getString("goods.number"), row.getString("protocol.protocolname"));
                    }
                }
            }
        }
        if(goodsNo_protocolNameMap.size()>0) {
            //商品{0}在有效期间存在采购组织冲突的协议({1})。
            StringBuilder stringBuilder = new StringBuilder();
            for(Map.Entry<String, String> map:goodsNo_protocolNameMap.entrySet()) {
                // With one conflict only a notification is shown. With several, each message goes
                // on its own line of one dialog.
                if(goodsNo_protocolNameMap.size()==1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("商品{0}在有效期间存在采购组织冲突的协议({1})。","PmmOrgScopeSettingEdit_3",
                            "scm-malcore-common", new Object[]{map.getKey(),map.getValue()}));
                    break;
                }else {
                    String msg = ResManager.loadKDString("商品{0}在有效期间存在采购组织冲突的协议({1})。","PmmOrgScopeSettingEdit_3",
                            "scm-malcore-common", new Object[]{map.getKey(),map.getValue()});
                    stringBuilder.append(msg).append('\n');
                }
            }
            if (stringBuilder.length() > 0) {
                // 操作失败
                String title = ResManager.loadKDString("操作失败", "PmmOrgScopeSettingEdit_4", "scm-malcore-common", new Object[0]);
                // Reached only for two or more conflicts, because the single case leaves the
                // builder empty.
                this.getView().showMessage(title, stringBuilder.toString(), MessageTypes.Default);
            }
            // Clearing the tick fires propertyChanged with false, which skips the check.
            this.getModel().setValue("status",false,rowIndex);
            return;
        }
    }

    /**
     * 存在多个生效期重叠的协议资质时需要检查组织
     * 
     * @return
     */
    private Set<Long> getConflictOrgIds() {
        // Collects the orgs of other protocols whose validity overlaps the current protocol's,
        // using the same query rules as checkConflictOrgIds. The result is used by the picker
        // filter and by the group-wide visibility check.
        Set<Long> conflictOrgIds = new HashSet<>(1024);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String protocolId = String.valueOf(customParams.get("protocolid"));
        List<Long> goodsId = (List<Long>) customParams.get("goodsid");
        QFilter qFilter = new QFilter("goods.id", "in", goodsId);
        // 存在协议
        qFilter.and(new QFilter("protocol.id", "!=", 0L));

        // 协议生效或已过期
        QFilter protocolStatus = new QFilter("protocol.protocolstatus", "=", "A");
        protocolStatus.or(new QFilter("protocol.protocolstatus", "=", "B"));
        // 商城态生效、过期状态
        QFilter malstatus = new QFilter("mallstatus", "=", "A");
        malstatus.or(new QFilter("mallstatus", "=", "B"));
        qFilter.and(protocolStatus).and(malstatus);
        String prodPoolSelectors =
                "id,goods.id,protocol.id,protocol.effectdate,protocol.invaliddate,isgoodvisible,entryentity.orgname.id orgname";
        DynamicObjectCollection prodPoolDynColl =
                QueryServiceHelper.query("pmm_prodpool", prodPoolSelectors, qFilter.toArray());
        Date srcEffectdate = null;
        Date srcInvaliddate = null;
        for (DynamicObject row : prodPoolDynColl) {
            if (protocolId.equals(row.getString("protocol.id"))) {
                srcEffectdate = row.getDate("protocol.effectdate");
                srcInvaliddate = row.getDate("protocol.invaliddate");
            }
        }
        for (DynamicObject row : prodPoolDynColl) {// 生效期重叠的协议
            // Without both source dates nothing can overlap, so the loop ends at the first row.
            // getProtocolOrgIds also returns empty in that case.
            if (null != srcEffectdate && null != srcInvaliddate) {
                // Rows of the current protocol are skipped, so its own orgs never count as
                // conflicts.
                if (!protocolId.equals(row.getString("protocol.id"))) {
                    Date tarEffectdate = row.getDate("protocol.effectdate");
                    Date tarInvaliddate = row.getDate("protocol.invaliddate");
                    long orgId = row.getLong("orgname");
                    if (!tarEffectdate.after(srcInvaliddate) && !tarInvaliddate.before(srcEffectdate)) {
                        // Lines with no org give 0 and are not added.
                        if (0L != orgId) {
                            conflictOrgIds.add(orgId);
                        }
                    }
                }
            } else {
                break;
            }
        }

        log.info("conflictOrgIds=" + SerializationUtils.toJsonString(conflictOrgIds));

        // 搜索电子卖场临时协议是否在当前生效期范围内存在
        Set<Long> protocolOrgIds = getProtocolOrgIds(goodsId, srcEffectdate, srcInvaliddate);
        if (protocolOrgIds.size() > 0) {
            log.info("protocolOrgIds=" + SerializationUtils.toJsonString(protocolOrgIds));
            conflictOrgIds.addAll(protocolOrgIds);
        }
        return conflictOrgIds;
    }

    /**
     * 搜索电子卖场临时协议是否在当前生效期范围内存在
     * 
     * @return 生效期重叠协议的组织id集合
     */
    private Set<Long> getProtocolOrgIds(List<Long> goodsIds, Date srcEffectdate, Date srcInvaliddate) {
        // Reads entryentity line rows of ent_prodrequest for the goods, with cfmstatus A, biztype
        // "1" and a linked protocol. It then gathers the protocol ids whose validity overlaps the
        // source dates and returns those protocols' org ids.
        Set<Long> orgIdSet = new HashSet<>(1024);
        if (null != srcEffectdate && null != srcInvaliddate) {
            QFilter filter = new QFilter("entryentity.goods.id", "in", goodsIds);// 商品
            // 确认状态为A
            QFilter statusFilter = new QFilter("cfmstatus", "=", "A");
            filter.and(statusFilter);
            filter.and(new QFilter("biztype", "=", "1"));// 业务类型
            filter.and(new QFilter("protocolid.id", "!=", 0L));// 存在协议
            String prodSelectors =
                    "id,entryentity.goods.id,protocolid.id,billno,protocolid.effectdate,protocolid.invaliddate";
            DynamicObjectCollection prodDynColl =
                    QueryServiceHelper.query("ent_prodrequest", prodSelectors, new QFilter[] {filter});

            Set<Long> protocolIDSet = new HashSet<>(1024);
            for (DynamicObject row : prodDynColl) {
                Date tarEffectdate = row.getDate("protocolid.effectdate");
                Date tarInvaliddate = row.getDate("protocolid.invaliddate");
                // 生效期重叠判断
                if (!tarEffectdate.after(srcInvaliddate) && !tarInvaliddate.before(srcEffectdate)) {
                    protocolIDSet.add(row.getLong("protocolid.id"));
                }
            }

            if (protocolIDSet.size() > 0) {
                // A second query reads the org of every line of the overlapping protocols. One row
                // per line, so each org is collected once by the set.
                QFilter proFilter = new QFilter("id", "in", protocolIDSet);
                prodSelectors = "id,entryentity.orgname";
                DynamicObjectCollection protocolCol =
                        QueryServiceHelper.query("pmm_protocol", prodSelectors, new QFilter[] {proFilter});
                for (DynamicObject row : protocolCol) {
                    orgIdSet.add(row.getLong("entryentity.orgname"));
                }
            }
            return orgIdSet;
        }
        return orgIdSet;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only "confirm" is handled, and only when pool ids were passed. Otherwise the settings
        // are not written anywhere from here.
        switch (operateKey) {
            case "confirm":// 确定
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                if (null != customParams.get("prodPoolIds")) {
                    List<Long> prodPoolIds = (List<Long>) customParams.get("prodPoolIds");
                    updateProdPoolOrgSaleSetting(prodPoolIds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 去掉空行后，更新商品池的是否全集团可见及可售组织数据，并执行销售状态设置操作
     * 
     * @param prodPoolIds
     */
    private void updateProdPoolOrgSaleSetting(List<Long> prodPoolIds) {
        // Works on the form's own row collection, so empty rows are removed from the form as well.
        DynamicObject dynamicObject = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");// 可售组织
        // 去掉空行
        clearNoDataRow(entryEntity);

        String prodSelectors =
                "id,salestatus,isgoodvisible,entryentity.orgname,mallstatus,protocol,goods,protocolentry";
        DynamicObject[] prodPoolDynArray = BusinessDataServiceHelper.load("pmm_prodpool", prodSelectors,
                new QFilter[] {new QFilter("id", "in", prodPoolIds)});
        // Every pool gets the same visibility and the same ticked orgs.
        Boolean isGoodVisible = (Boolean) this.getModel().getValue("isgoodvisible");
        for (DynamicObject prodPoolDyn : prodPoolDynArray) {
            prodPoolDyn.set("isgoodvisible", isGoodVisible);
            DynamicObjectCollection dynamicObjectCollection = prodPoolDyn.getDynamicObjectCollection("entryentity");
            // Old org lines are dropped, so the saved list is exactly the form's ticked rows.
            dynamicObjectCollection.clear();
            DynamicObjectCollection newEntrys = new DynamicObjectCollection();
            for (DynamicObject entry : entryEntity) {
                // Each form row adds a line, but only ticked rows get an org and go into
                // newEntrys. newEntrys then becomes the pool's entryentity. With rows A ticked and
                // B unticked, the pool keeps one line for A.
                DynamicObject prodPoolEntry = dynamicObjectCollection.addNew();
                // 仅勾选的组织允许销售
                if (entry.getBoolean("status")) {
                    prodPoolEntry.set("orgname_id", entry.getLong("orgname_id"));
                    newEntrys.add(prodPoolEntry);
                }
            }
            prodPoolDyn.set("entryentity", newEntrys);
        }

        OperateOption option = OperateOption.create();
        // Both values are passed as strings in the option for the salestatusset operation.
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        // Runs salestatusset on the loaded, modified pool objects.
        OperationServiceHelper.executeOperate("salestatusset", "pmm_prodpool", prodPoolDynArray, option);
    }

    /**
     * 除去空行
     *
     * @param entryEntity
     */
    private void clearNoDataRow(DynamicObjectCollection entryEntity) {
        // Removes through the iterator, so the collection can change while it is being walked.
        Iterator<DynamicObject> iterator = entryEntity.iterator();
        DynamicObject row = null;
        Object obj = null;
        while (iterator.hasNext()) {
            row = iterator.next();
            obj = row.get("orgname");
            // A row counts as empty when its org value is blank, for example null.
            if (StringUtils.isBlank(obj)) {
                iterator.remove();
            }
        }
    }
}
