/*
 * Backs a modal form that shows the purchase plans of one protocol as a tree and lets the user
 * edit each plan's list rows, with optional ladder-price tiers, before they go back to the calling
 * page. Two entry grids share the data. The all-rows grid keeps every plan's rows tagged with
 * their plan id, and the part grid shows only the plan whose id is cached under the selected-node
 * key. Whenever the selection moves (tree click, search, plan create, edit, copy or delete), the
 * part grid is folded back into a map keyed by plan id and both grids are rebuilt from it. Save or
 * close then expands each row once per organization of its plan and returns the list to the parent
 * view.
 */
package kd.scm.common.plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.malcore.domain.LadderPriceInfo;

/**
 * 单据插件-采购组织和寻源范围
 */
public class PmmPurOrgEntrysetEdit extends AbstractBillPlugIn implements TreeNodeClickListener, SearchEnterListener,BeforeF7SelectListener {
	/**
	 * Keys of the toolbar buttons over the tree; all three are disabled together when the form is
	 * opened locked.
	 */
	private static final String BTNNEW = "btnnew";
	private static final String BTNEDIT = "btnedit";
	private static final String BTNDEL = "btndel";
	/**
	 * Grid holding the rows of every plan; its fields carry a trailing "1" (purplanid1,
	 * materialname1, subentryentity1) so they can sit beside the part grid's fields in the same
	 * bill.
	 */
	private static final String ENTRY_ALL = "entryentity1";
	/**
	 * Grid holding only the rows of the plan currently selected in the tree; this is the grid the
	 * user edits.
	 */
	private static final String ENTRY_PART = "entryentity";
	/**
	 * Page-cache key for the id of the plan whose rows the part grid currently shows; organization
	 * nodes resolve to their plan id before being stored here.
	 */
	private static final String CACHE_SELECTNODEID = "treeNodeId";
	/**
	 * Page-cache key for the parent id of the last clicked node; "0" means a plan node was
	 * clicked, any other value means an organization node.
	 */
	private static final String CACHE_SELECTPARENTNODEID = "treeParentNodeId";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 新建时加载传入的数据
		initData();
	}

	@Override
	public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Each handler below can cancel the operation through args, so a failed check stops the
		// platform from running the operation itself.
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (operateKey) {
		case "toprotocolentry":
			// 保存
			doToProtocolEntry(args);
			break;
		case "copyentrytoorg":
			// 复制清单到其他组织
			doCopyEntryToOrg(args);
			break;
		case "newentry":
			// 添加
			doNewentry(args);
			break;
		case "setladderprice":
			// 设置阶梯价
			setLadderPrice(args);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置阶梯价
	 */
	private void setLadderPrice(BeforeDoOperationEventArgs args) {
		EntryGrid grid = this.getView().getControl(ENTRY_PART);
		int[] selectRows = grid.getSelectRows();
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		DynamicObjectCollection entryCol = dataEntity.getDynamicObjectCollection(ENTRY_PART);
		// The first selected row is used unless a row index was cached under "row", which takes
		// precedence, so either a selected row or a cached index is required here.
		int rowIndex = selectRows[0];
		if (null != this.getPageCache().get("row")) {
			rowIndex = Integer.parseInt(this.getPageCache().get("row"));
		}
		DynamicObject row = entryCol.get(rowIndex);
		// Only type "A" rows are rejected; any other price type, "B" included, may open the ladder
		// editor.
		if("A".equals(row.getString("entrypricetype"))){
			String msg = ResManager.loadKDString("只有价格类型为阶梯价才能设置阶梯价。", "PmmOrgScopeSettingEdit_5", "scm-malcore-common",
					new Object[0]);
			this.getView().showErrorNotification(msg);
			args.setCancel(true);
			return;
		}
		BigDecimal minorderqty = row.getBigDecimal("minorderqty");
		if (minorderqty.compareTo(BigDecimal.ZERO) == 0) {
			minorderqty = BigDecimal.ZERO;
		}
		DynamicObjectCollection subEntryRows = row.getDynamicObjectCollection("subentryentity");
		// Only sub rows with a positive ladder price become tiers, and each tier carries the
		// header currency id.
		List<LadderPriceInfo> ladderPriceInfos = new ArrayList<>(1024);
		for (DynamicObject subrow : subEntryRows) {
			if((subrow.getBigDecimal("ladprice")).compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			LadderPriceInfo info = new LadderPriceInfo(subrow.getBigDecimal("qtyfrom"), subrow.getBigDecimal("qtyto"),
					subrow.getBigDecimal("ladprice"), dataEntity.getDynamicObject("curr").getLong("id"));
			ladderPriceInfos.add(info);
		}
		// The row's tax-inclusive price is only used to seed default tiers when too few valid
		// tiers exist.
		BigDecimal price = row.getBigDecimal("taxprice");
		// With fewer than two tiers, two default tiers are built from the minimum order quantity;
		// for example, minimum 5 and price 10 give (5 to 6 at 10) and (6 to 0 at 10), where an end
		// of 0 means no upper bound.
		if (ladderPriceInfos.size() < 2) {
			ladderPriceInfos.clear();
			ladderPriceInfos.add(new LadderPriceInfo(minorderqty, minorderqty.add(BigDecimal.ONE), price,
					dataEntity.getDynamicObject("curr").getLong("id")));
			ladderPriceInfos.add(new LadderPriceInfo(minorderqty.add(BigDecimal.ONE), BigDecimal.ZERO, price,
					dataEntity.getDynamicObject("curr").getLong("id")));
		}
		// Tiers are sorted ascending by starting quantity so the editor receives them in range
		// order.
		ladderPriceInfos = ladderPriceInfos.stream().sorted(Comparator.comparing(LadderPriceInfo::getQtyfrom)).collect(Collectors.toList());
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("pbd_ladderprice");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		Map<String, Object> detailParamMap = new HashMap<>();
		detailParamMap.put("ladderPrices", SerializationUtils.toJsonString(ladderPriceInfos));
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// The opener's lock flag decides the status sent to the editor: "1" when lock reads true,
		// "0" for false, absent or any other value.
		Object lock = customParams.get("lock");
		if (Boolean.parseBoolean(String.valueOf(lock)) == false) {
			detailParamMap.put("status", "0");
		} else {
			detailParamMap.put("status", "1");
		}
		// The callback names this class and uses the action id "setladderprice", which
		// closedCallBack routes to doSetladderprice.
		showParameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "setladderprice"));
		showParameter.setCustomParams(detailParamMap);
		this.getView().showForm(showParameter);
	}

	/**
	 * 添加采购清单
	 */
	private void doNewentry(BeforeDoOperationEventArgs args) {
		// Only checks that a plan is selected; adding the row is left to the operation, which
		// proceeds when this check passes.
		String nodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		if(StringUtils.isEmpty(nodeId)) {
			// 请先选择采买方案
			String msg = ResManager.loadKDString("请先选择采买方案。", "PmmPurOrgEntrysetEdit_10", "scm-malcore-common",
					new Object[0]);
			this.getView().showErrorNotification(msg);
			args.setCancel(true);
			return;
		}
	}

	/**
	 * 复制清单到其他组织
	 */
	private void doCopyEntryToOrg(BeforeDoOperationEventArgs args) {
		DynamicObjectCollection entrys = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_PART);
		EntryGrid grid = this.getView().getControl(ENTRY_PART);
		int[] selectRows = grid.getSelectRows();
		// A copy needs both a non-empty part grid and at least one selected row before the plan
		// form opens.
		if(entrys.size() == 0 || selectRows.length == 0) {
			// 至少选中一条数据。
			String msg = ResManager.loadKDString("至少选中一条数据。", "PmmPurOrgEntrysetEdit_4", "scm-malcore-common",
					new Object[0]);
			this.getView().showErrorNotification(msg);
			args.setCancel(true);
			return;
		}
		String caption = ResManager.loadKDString("复制清单到其他组织", "PmmPurOrgEntrysetEdit_5", "scm-malcore-common");
		// Opens the plan form in "new" mode; because the callback name is not "new", the form also
		// receives the conflicting organizations, and its close is handled by
		// doCloseCallBackCopyEntryToOrg.
		this.showCusPlanForm("new", 0, caption, "copyentrytoorg");
	}

	/**
	 * 保存
	 */
	private void doToProtocolEntry(BeforeDoOperationEventArgs args) {
		// The part grid is merged into the per-plan map first so unsaved edits count; a selected
		// plan whose part grid has no named rows is dropped from the map instead.
		Map<String, List<Map<String, Object>>> allDataMap = getAllData();
		String treeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_PART);
		List<Map<String, Object>> partData = getPartData(treeNodeId, entryCol);
		if(partData.size() > 0) {
			allDataMap.put(treeNodeId, partData);
		}else {
			allDataMap.remove(treeNodeId);
		}
		// Nothing to return when no plan has any row, so the save is cancelled.
		if(allDataMap.size() == 0) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("请先维护采买方案和协议清单。", "PmmPurOrgEntrysetEdit_7", "scm-malcore-common",
							new Object[0]));
			args.setCancel(true);
			return;
		}
		// The ladder check runs only when this system parameter reads true; the same parameter
		// controls the price-type columns in afterBindData.
		String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");
		if(Boolean.parseBoolean(param)) {
			// 开启参数latestladderprice后，价格类型为阶梯价的清单需要校验是否设置了阶梯价
			Map<String, String> msgMap = new HashMap<String, String>(1024);
			for (Entry<String, List<Map<String, Object>>> map : allDataMap.entrySet()) {
				List<Map<String, Object>> values = map.getValue();
				// seq is the 1-based position of the row within its plan's list, which is the
				// number the error message reports.
				int seq = 1;
				StringBuilder msg = new StringBuilder();
				for (Map<String, Object> entrymap : values) {
					String index = "";
					// Maps built from the all-rows grid carry "entrypricetype1" and those from the
					// part grid carry "entrypricetype", so the suffix is chosen per map.
					if(entrymap.containsKey("entrypricetype1")) {
						index = "1";
					}
					String entrypricetype = String.valueOf(entrymap.get("entrypricetype" + index));
					List subentryentity = (List) entrymap.get("subentryentity");
					// A type "B" row is flagged when its tier list is empty, which getPartData and
					// getAllData also produce when only one tier was entered.
					if("B".equals(entrypricetype) && subentryentity.size() == 0) {
						msg.append(seq).append(",");
					}
					seq++;
				}
				// Example: rows 2 and 5 of a plan are flagged, giving "2,5," with the trailing
				// comma cut to "2,5".
				if(msg.length() > 0) {
					//map.getKey()是采购方案id
					msgMap.put(map.getKey(), msg.substring(0, msg.length() - 1));
				}
			}
			if(msgMap.size() > 0) {
				Set<Long> purPlanIds = new HashSet<Long>(1024);
				// Plan ids from the map keys are parsed to look up plan names for the message.
				for (String purPlanId : allDataMap.keySet()) {
					purPlanIds.add(Long.parseLong(purPlanId));
				}
				QFilter qFilter = new QFilter("id", "in", purPlanIds);
				DynamicObjectCollection pmm_purchaseplan = QueryServiceHelper.query("pmm_purchaseplan", "id,name", qFilter.toArray());
				Map<String, DynamicObject> purPlanMap = new HashMap<String, DynamicObject>(1024);
				for (DynamicObject info : pmm_purchaseplan) {
					purPlanMap.put(info.getString("id"), info);
				}
				StringBuilder msg = new StringBuilder();
				for (Entry<String, String> map : msgMap.entrySet()) {
					DynamicObject purPlan = purPlanMap.get(map.getKey());
					String errMsg = ResManager.loadKDString("在{0}中第{1}行分录没有设置阶梯价。", "PmmOrgScopeSettingEdit_6", "scm-malcore-common",
							new Object[] {purPlan.getString("name"), map.getValue()});
					msg.append(errMsg).append("\n");
				}
				// A single offending plan is shown as a notification, and several plans are listed
				// in a message box titled as a failed generation; the save is cancelled in both
				// cases.
				if (msgMap.size() == 1) {
					this.getView().showErrorNotification(msg.toString());
				} else {
					this.getView().showMessage(
							ResManager.loadKDString("生成失败", "PmmOrgScopeSettingEdit_7", "scm-malcore-common",
									new Object[0]), msg.toString(),
							MessageTypes.Default);
				}
				args.setCancel(true);
				return;
			}
		}
		List<Map<String, Object>> allEntryDataList = getAllEntryDataList();
		Map<String, Object> returnData = new HashMap<String, Object>(8);
		returnData.put("returnEntrys", allEntryDataList);
		// The parent page receives the expanded list under "returnEntrys".
		this.getView().returnDataToParent(returnData);
		// Setting confirmDelete tells beforeClosed that data was already returned, so the close
		// does not hand it back a second time through doCancel.
		this.getPageCache().put("confirmDelete", "1");
		this.getView().close();
	}

	/**
	 * 获取所有数据
	 * @return
	 */
	private List<Map<String, Object>> getAllEntryDataList() {
		// Rebuilds the same merged map as doToProtocolEntry, so the returned list reflects unsaved
		// edits in the part grid.
		Map<String, List<Map<String, Object>>> allDataMap = getAllData();
		String treeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_PART);
		List<Map<String, Object>> partData = getPartData(treeNodeId, entryCol);
		if(partData.size() > 0) {
			allDataMap.put(treeNodeId, partData);
		}else {
			allDataMap.remove(treeNodeId);
		}
		// The LinkedHashMap and purPlanIdList keep plans in creation order, because the query
		// sorts by createtime ascending and returns one row per plan and organization.
		Map<String, List<Long>> purPlan_OrgMap = new LinkedHashMap<String, List<Long>>(1024);
		List<String> purPlanIdList = new ArrayList<String>(1024);
		if(allDataMap.size() > 0) {
			Set<Long> purPlanIds = new HashSet<Long>(1024);
			for (String id : allDataMap.keySet()) {
				purPlanIds.add(Long.parseLong(id));
			}
			QFilter qFilter = new QFilter("id", "in", purPlanIds);
			DynamicObjectCollection pmmPurchasePlans = QueryServiceHelper.query("pmm_purchaseplan", "id,entryentity.org", qFilter.toArray(), "createtime asc");
			for (DynamicObject row : pmmPurchasePlans) {
				String id = row.getString("id");
				List<Long> orgIds = new ArrayList<Long>(1024);
				if (null != purPlan_OrgMap.get(id)) {
					orgIds = purPlan_OrgMap.get(id);
				}
				orgIds.add(row.getLong("entryentity.org"));
				purPlan_OrgMap.put(id, orgIds);
				if(!purPlanIdList.contains(id)) {
					purPlanIdList.add(id);
				}
			}
		}
		// Each row is copied once per organization of its plan with "purorg" set; for example, a
		// plan with organizations A and B and two rows yields four maps, and rows of a plan with
		// no organizations found are left out.
		List<Map<String, Object>> allEntryDataList = new ArrayList<Map<String, Object>>(1024);
		for (Entry<String, List<Map<String, Object>>> map : allDataMap.entrySet()) {
			String purPlanId = map.getKey();
			List<Map<String, Object>> paramMaps = map.getValue();
			for (Map<String, Object> paramMap : paramMaps) {
				List<Long> orgIds = purPlan_OrgMap.get(purPlanId);
				if (null != orgIds) {
					for (Long orgId : orgIds) {
						Map<String, Object> newParamMap = new HashMap<String, Object>(1024);
						newParamMap.putAll(paramMap);
						newParamMap.put("purorg", orgId);
						allEntryDataList.add(newParamMap);
					}
				}
			}
		}
		// entrygroup joins the material name and material id, read from the part-grid keys when
		// "materialname" is present and from the "1" keys otherwise; purplanid is copied to
		// purplanid1 so every map carries the plan id under one key.
		for (Map<String, Object> paramMaps : allEntryDataList) {
			if(paramMaps.containsKey("materialname")) {
				paramMaps.put("entrygroup", paramMaps.get("materialname") + "_" + paramMaps.get("material_id"));
			}else {
				paramMaps.put("entrygroup", paramMaps.get("materialname1") + "_" + paramMaps.get("material1_id"));
			}
			if(paramMaps.containsKey("purplanid")) {
				paramMaps.put("purplanid1", paramMaps.get("purplanid"));
			}
		}
		// groupingBy builds a HashMap, so the order of material groups is not fixed, but within a
		// group the rows are reordered below to follow plan creation order.
		Map<Object, List<Map<String, Object>>> materialnameMap = allEntryDataList.stream().collect(Collectors.groupingBy(o -> (o.get("entrygroup"))));
		allEntryDataList.clear();
		for (Entry<Object, List<Map<String, Object>>> map : materialnameMap.entrySet()) {
			List<Map<String, Object>> values = map.getValue();
			List<Map<String, Object>> newValues = new ArrayList<Map<String, Object>>(1024);
			// Only maps whose purplanid1 equals one of the queried plan id strings are kept in
			// this pass.
			for (String id : purPlanIdList) {
				for (Map<String, Object> valueMap : values) {
					if(id.equals(valueMap.get("purplanid1"))) {
						newValues.add(valueMap);
					}
				}
			}
			allEntryDataList.addAll(newValues);
		}
		return allEntryDataList;
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Without the marker set by a successful save, closing still hands the current data back
		// through doCancel.
		String confirmDelete = this.getPageCache().get("confirmDelete");
		if(StringUtils.isEmpty(confirmDelete)) {
			doCancel(e);
		}
	}

	/**
	 * 关闭时未锁定则将数据返回父页面
	 * @param e
	 */
	private void doCancel(BeforeClosedEvent e) {
		// A locked form returns nothing on close; otherwise the same list built for save is
		// returned, without the ladder-price check.
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object lock = customParams.get("lock");
		if (Boolean.parseBoolean(String.valueOf(lock))) {
			return;
		}
		List<Map<String, Object>> allEntryDataList = getAllEntryDataList();
		Map<String, Object> returnData = new HashMap<String, Object>(8);
		returnData.put("returnEntrys", allEntryDataList);
		this.getView().returnDataToParent(returnData);
	}

	/**
	 * 构造方案数据
	 */
	private void initData() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		// "entrypros" is expected to map each plan id to that plan's row maps, the same shape that
		// getAllData produces.
		Map<String, List<Map<String, Object>>> entrypros = 
				(Map<String, List<Map<String, Object>>>) customParams.get("entrypros");
		// 赋值币别
		Object curr = customParams.get("curr");
		// curr, loccurr and orgId, and protocolId in initTreeData, must be present as numeric
		// values, because each is parsed through String.valueOf and Long.parseLong.
		this.getModel().setValue("curr", Long.parseLong(String.valueOf(curr)));
		// 赋值本位币
		Object loccurr = customParams.get("loccurr");
		this.getModel().setValue("loccurr", Long.parseLong(String.valueOf(loccurr)));
		// 赋值组织
		Object orgId = customParams.get("orgId");
		this.getModel().setValue("org", Long.parseLong(String.valueOf(orgId)));
		// 构造树形结构
		initTreeData(0L);
		allotCurDynamicData(entrypros, this.getPageCache().get(CACHE_SELECTNODEID));
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setViewBtnStatus();
		// The same system parameter used by the save check decides whether the price-type column
		// and the ladder-price control are visible.
		String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");
		if(Boolean.parseBoolean(param)) {
			// 开启参数latestladderprice后
			this.getView().setVisible(Boolean.TRUE, "entrypricetype", "ladderprice");
		}else {
			// 关闭参数latestladderprice后
			this.getView().setVisible(Boolean.FALSE, "entrypricetype", "ladderprice");
		}
	}

	/**
	 * Lock hides the list operations and save and disables the part grid; when unlocked, the part
	 * grid's editability depends on which kind of tree node was last clicked.
	 */
	private void setViewBtnStatus() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object lock = customParams.get("lock");
		if (Boolean.parseBoolean(String.valueOf(lock))) {
			this.getView().setEnable(Boolean.FALSE, BTNNEW, BTNEDIT, BTNDEL);
			this.getView().setVisible(Boolean.FALSE, "copyentrytoorg", "newentry", "deleteentry");
			this.getView().setVisible(Boolean.FALSE, "toprotocolentry");
			// 锁定时 清单下分录不能编辑
			this.getView().setEnable(Boolean.FALSE,ENTRY_PART);
		} else {
			this.getView().setEnable(Boolean.TRUE, BTNNEW, BTNEDIT, BTNDEL);
			this.getView().setVisible(Boolean.TRUE, "copyentrytoorg", "newentry", "deleteentry");
			this.getView().setVisible(Boolean.TRUE, "toprotocolentry");
			this.getView().setEnable(Boolean.TRUE,ENTRY_PART);
			// 此时的编辑 （采购清单选中时 ； 全部选中时）
			String parentNodeId = this.getPageCache().get(CACHE_SELECTPARENTNODEID);
			// An empty or "0" parent id means no click yet or a plan node, which allows editing;
			// an organization node makes the list read-only.
			if (StringUtils.isEmpty(parentNodeId) || "0".equals(parentNodeId)) {
				setEntryBtnStatus(false);
			} else {
				setEntryBtnStatus(true);
			}
		}
	}

	/**
	 * 树节点单击事件
	 * 
	 * @param evt
	 */
	public void treeNodeClick(TreeNodeEvent evt) {
		Object nodeId = evt.getNodeId();
		Object parentNodeId = evt.getParentNodeId();
		// For a plan node, whose parent is "0", the previous plan's part grid is saved and the
		// clicked plan's rows loaded before the cache is updated, since allotDynamicData reads the
		// old id.
		if ("0".equals(parentNodeId)) {
			allotDynamicData(this.getPageCache().get(CACHE_SELECTNODEID), String.valueOf(nodeId));
			this.getPageCache().put(CACHE_SELECTNODEID, String.valueOf(nodeId));
			this.getPageCache().put(CACHE_SELECTPARENTNODEID, String.valueOf(parentNodeId));
		}
		// The root node stops here, leaving data and focus unchanged.
		if("0".equals(nodeId)) {
			return;
		}
		// Organization node ids have the form planId_orgId, so the part before the underscore
		// selects the plan; for example, "7_9" loads plan 7.
		if (!"0".equals(parentNodeId)) {
			String[] strs = String.valueOf(nodeId).split("_");
			allotDynamicData(this.getPageCache().get(CACHE_SELECTNODEID), strs[0]);
			this.getPageCache().put(CACHE_SELECTNODEID, strs[0]);
			this.getPageCache().put(CACHE_SELECTPARENTNODEID, String.valueOf(parentNodeId));
		}
		// 选中树节点
		TreeView treeView = this.getControl("treeview");
		// The clicked node is focused again and the view refreshed so the rebuilt grids are drawn.
		treeView.focusNode(new TreeNode("0", evt.getNodeId().toString(), ""));
		this.getView().updateView();
	}

	/**
	 * 设置采购清单按钮状态和清单下分录是否可以编辑
	 * 
	 * @param isOrgNode 选中组织节点时为true，此时隐藏清单按钮且分录不可编辑；否则为false
	 */
	private void setEntryBtnStatus(boolean isOrgNode) {
		if (isOrgNode) {
			// 采购清单是否可以添加\删除
			this.getView().setVisible(Boolean.FALSE, "copyentrytoorg", "newentry", "deleteentry");
			// 采购清单下分录是否可以编辑
			this.getView().setEnable(Boolean.FALSE,ENTRY_PART);
		} else {
			this.getView().setVisible(Boolean.TRUE, "copyentrytoorg", "newentry", "deleteentry");
			this.getView().setEnable(Boolean.TRUE,ENTRY_PART);
		}
	}

	/**
	 * 组装所有的数据+原选中项数据
	 * 
	 * @param srcTreeNodeId 方案id
	 * @param tarTreeNodeId
	 */
	private void allotDynamicData(String srcTreeNodeId, String tarTreeNodeId) {
		// The source plan's rows taken from the part grid replace that plan's entry in the map; if
		// the part grid has no named rows, the plan's earlier rows from the all-rows grid stay as
		// they were.
		Map<String, List<Map<String, Object>>> allDataMap = getAllData();
		// 获取原选中项数据
		DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_PART);
		List<Map<String, Object>> partData = getPartData(srcTreeNodeId, entryCol);
		if(partData.size() > 0) {
			allDataMap.put(srcTreeNodeId, partData);
		}
		allotCurDynamicData(allDataMap, tarTreeNodeId);
	}

	/**
	 * 设置动态数据
	 * @param entryEntityKey 分录标识
	 * @param dataMap 数据
	 * @param index 分录标识后半部分
	 */
	private void allotDynamicEntryData(String entryEntityKey, List<Map<String, Object>> dataMap, String index) {
		// The target grid is always cleared first, so a null or empty list leaves it empty.
		this.getModel().deleteEntryData(entryEntityKey);
		if(dataMap == null || dataMap.size() == 0) {
			return;
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// 分录标识
		String entryEntity = entryEntityKey;
		// Field names are always checked against the all-rows grid's type: index "" turns
		// "entryentity" into "entryentity1", and index "1" already names that grid.
		if(StringUtils.isEmpty(index)) {
			entryEntity = entryEntityKey + "1";
		}
		List<String> propertiesentity = DynamicObjectUtil.getEntryentityProperties(model.getEntityEntity(entryEntity).getDynamicObjectType());
		TableValueSetter vs = new TableValueSetter();
		int rowCount = 0;
		// seq_subrowsMap remembers each new row's tier list by row position, because sub rows can
		// only be written after their parent rows exist.
		Map<Integer, Object> seq_subrowsMap = new HashMap<Integer, Object>(1024);
		for (Map<String, Object> map : dataMap) {
			for (Entry<String, Object> entry : map.entrySet()) {
				// Ids, seq and tier lists are never copied as plain fields, and the plan id is
				// skipped when filling the part grid, which has no such field.
				if ((StringUtils.isEmpty(index) && entry.getKey().contains("purplanid"))
						|| entry.getKey().contains("_id") || "id".equals(entry.getKey()) 
						|| "seq".equals(entry.getKey()) || "subentryentity".equals(entry.getKey())) {
					continue;
				}
				// 域模型和界面字段不一致，所以去除交集部分值
				String newEntrykey = entry.getKey().replace("1", "");
				if(propertiesentity.contains(newEntrykey + "1")) {
					// date类型格式化
					if (newEntrykey.contains("priceeffectdate") || newEntrykey.contains("priceinvaliddate")) {
						if(entry.getValue() instanceof Date) {
							vs.set(newEntrykey + index, entry.getValue(), rowCount);
						} else if (null != entry.getValue()) {
							vs.set(newEntrykey + index, DateUtil.string2date(String.valueOf(entry.getValue()), "yyyy-MM-dd HH:mm:ss"), rowCount);
						}
					} else {
						vs.set(newEntrykey + index, entry.getValue(), rowCount);
					}
				}
			}
			if(null != map.get("subentryentity")) {
				seq_subrowsMap.put(rowCount, map.get("subentryentity"));
			}
			// 加上序列
			vs.set("seq", rowCount + 1, rowCount);
			rowCount++;
		}
		// All rows are created as one batch inside beginInit and endInit, and the grid view is
		// refreshed afterwards.
		model.beginInit();
		model.batchCreateNewEntryRow(entryEntityKey, vs);
		model.endInit();
		this.getView().updateView(entryEntityKey);
		// 阶梯价处理
		for (Entry<Integer, Object> map : seq_subrowsMap.entrySet()) {
			List<Object> subRows = (List<Object>) map.getValue();
			// Each tier list is written to its parent row by making that row current, clearing its
			// sub grid and creating one sub row per tier.
			model.setEntryCurrentRowIndex(entryEntityKey, map.getKey());
			model.deleteEntryData("subentryentity" + index);
			for (Object subRow : subRows) {
				Map<String, Object> subRowMap = (Map<String, Object>) subRow;
				model.setEntryCurrentRowIndex(entryEntityKey, map.getKey());
				int subIndex = 0;
				String subDataIndex = "";
				// Tier maps from the all-rows grid use qtyfrom1, qtyto1 and ladprice1, and those
				// from the part grid use the plain names; a missing qtyfrom key selects the
				// suffixed set.
				if(!subRowMap.containsKey("qtyfrom")) {
					subDataIndex = "1";
				}
				subIndex = model.createNewEntryRow("subentryentity" + index);
				// subkey receives the same starting quantity as qtyfrom.
				this.getModel().setValue("subkey" + index, subRowMap.get("qtyfrom" + subDataIndex), subIndex,
						map.getKey());
				this.getModel().setValue("qtyfrom" + index, subRowMap.get("qtyfrom" + subDataIndex), subIndex,
						map.getKey());
				this.getModel().setValue("qtyto" + index, subRowMap.get("qtyto" + subDataIndex), subIndex,
						map.getKey());
				this.getModel().setValue("ladprice" + index, subRowMap.get("ladprice" + subDataIndex), subIndex,
						map.getKey());
			}
		}
		// In the part grid, rows that already reference a material get their material name and
		// group locked, using seq minus 1 as the row index.
		if(entryEntityKey.equals(ENTRY_PART)) {
			// 已设置的物品名称不能再编辑
			DynamicObjectCollection entrys = this.getModel().getDataEntity(true)
					.getDynamicObjectCollection(ENTRY_PART);
			for (DynamicObject row : entrys) {
				// 有值表示物料名称是选的肯定不能编辑
				if(null != row.getDynamicObject("material")) {
					this.getView().setEnable(false, row.getInt("seq") - 1, "materialname", "materialgroup");
				}
			}
		}
	}

	/**
	 * 获取动态表格中原选中的数据
	 * 
	 * @param srcTreeNodeId 方案id
	 * @param entryCol 原选中数据值
	 * @return
	 */
	private List<Map<String, Object>> getPartData(String srcTreeNodeId, DynamicObjectCollection entryCol) {
		// Rows without a material name are skipped, and every kept map gets "purplanid" set to the
		// given plan id whatever plan it came from, which is how copied rows are tagged for their
		// target plan.
		List<Map<String, Object>> rowsPros = new ArrayList<Map<String, Object>>();
		if(entryCol.size() > 0) {
			for (DynamicObject row : entryCol) {
				if(StringUtils.isEmpty(row.getString("materialname"))) {
					continue;
				}
				Map<String, Object> objectMap = DynamicObjectUtil.object2MapByQuery(row);
				DynamicObjectCollection subEntry = row.getDynamicObjectCollection("subentryentity");
				List<Object> subRows = new ArrayList<Object>(1024);
				// Tiers are kept only for price type "B" with more than one sub row; otherwise the
				// map gets an empty list, so a single tier is dropped.
				if("B".equals(row.getString("entrypricetype")) && subEntry.size() > 1) {
					// 之清单存在阶梯价，要取阶梯价
					for (DynamicObject subRow : subEntry) {
						Map<String, Object> subRowMap = DynamicObjectUtil.object2MapByQuery(subRow);
						subRows.add(subRowMap);
					}
				}
				objectMap.put("subentryentity", subRows);
				objectMap.put("purplanid", srcTreeNodeId);
				rowsPros.add(objectMap);
			}
		}
		return rowsPros;
	}

	/**
	 * 获取动态表格全部数据 放入到Map<String, List<Map<String, Object>>>中
	 * 
	 * @return
	 */
	private Map<String, List<Map<String, Object>>> getAllData() {
		// Groups the all-rows grid by purplanid1, keeping grid order within each plan; tiers
		// follow the same type "B" and more-than-one rule as getPartData, but rows without a
		// material name are not skipped here.
		DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_ALL);
		Map<String, List<Map<String, Object>>> purPlan_rowProsMap = new HashMap<String, List<Map<String, Object>>>(1024);
		if(entryCol.size() > 0) {
			for (DynamicObject row : entryCol) {
				Map<String, Object> objectMap = DynamicObjectUtil.object2MapByQuery(row);
				DynamicObjectCollection subEntry = row.getDynamicObjectCollection("subentryentity1");
				List<Object> subRows = new ArrayList<Object>(1024);
				if("B".equals(row.getString("entrypricetype1")) && subEntry.size() > 1) {
					for (DynamicObject subRow : subEntry) {
						Map<String, Object> subRowMap = DynamicObjectUtil.object2MapByQuery(subRow);
						subRows.add(subRowMap);
					}
				}
				objectMap.put("subentryentity", subRows);
				String purPlanId = row.getString("purplanid1");
				List<Map<String, Object>> rowsPros = new ArrayList<Map<String, Object>>();
				if (null != purPlan_rowProsMap.get(purPlanId)) {
					rowsPros = purPlan_rowProsMap.get(purPlanId);
				}
				rowsPros.add(objectMap);
				purPlan_rowProsMap.put(purPlanId, rowsPros);
			}
		}
		return purPlan_rowProsMap;
	}
	
	/**
	 * 数据初始化 初始化树
	 */
	private void initTreeData(Long focusPurPlanId) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object protocol = customParams.get("protocolId");
		// Queries the protocol's plans in creation order, getting one row per plan and
		// organization.
		QFilter qFilter = new QFilter("protocol", "=", Long.parseLong(String.valueOf(protocol)));
		DynamicObjectCollection purchaseplans = QueryServiceHelper.query("pmm_purchaseplan", "id,name,entryentity.org.id,entryentity.org.name", qFilter.toArray(),
				"createtime asc");
		TreeView treeView = this.getControl("treeview");
		// The root node "0" is added whether or not plans exist; with none, both selection keys
		// are cleared so later code sees no selection.
		TreeNode rootNode = new TreeNode("", "0", ResManager.loadKDString("全部", "PmmPurOrgEntrysetEdit_1", "scm-malcore-common"));
		treeView.deleteAllNodes();
		treeView.addNode(rootNode);
		if(purchaseplans == null || purchaseplans.size() <= 0) {
			this.getPageCache().remove(CACHE_SELECTNODEID);
			this.getPageCache().remove(CACHE_SELECTPARENTNODEID);
			return;
		}
		Map<Long, List<DynamicObject>> purPlanId_OrgsMap = getPurPlanAndorgsMap(purchaseplans);
		String focusName = "";
		List<TreeNode> treeNodes = new ArrayList<TreeNode>(1024);
		// Each plan node, titled with the plan name, is followed by its organization nodes with
		// ids planId_orgId, so treeNodes.get(0) is the first plan node.
		for (Entry<Long, List<DynamicObject>> map : purPlanId_OrgsMap.entrySet()) {
			Long purPlanId = map.getKey();
			List<DynamicObject> orgs = map.getValue();
			TreeNode node = new TreeNode("0", purPlanId.toString(), orgs.get(0).getString("name"));
			treeNodes.add(node);
			StringBuilder stringBuilder = new StringBuilder();
			for (DynamicObject row : orgs) {
				stringBuilder.setLength(0);
				stringBuilder.append(purPlanId).append('_').append(row.getString("entryentity.org.id"));
				node = new TreeNode(purPlanId.toString(), stringBuilder.toString(), row.getString("entryentity.org.name"));
				treeNodes.add(node);
			}
			// focusName records the requested plan's name for focusing below, and stays empty if
			// that id is not among the queried plans.
			if(purPlanId.equals(focusPurPlanId)) {
				focusName = orgs.get(0).getString("name");
			}
		}
		treeView.focusNode(new TreeNode("0", treeNodes.get(0).getId(), treeNodes.get(0).getText()));
		treeView.addNodes(treeNodes);
		treeView.expand("0");
		// 选中树节点
		// 0 selects and caches the first plan; any other id is focused and cached as given.
		if(focusPurPlanId.equals(0L)) {
			treeView.focusNode(
					new TreeNode("0", treeNodes.get(0).getId(), treeNodes.get(0).getText()));
			this.getPageCache().put(CACHE_SELECTNODEID, treeNodes.get(0).getId());
		} else {
			treeView.focusNode(new TreeNode("0", focusPurPlanId.toString(), focusName));
			this.getPageCache().put(CACHE_SELECTNODEID, focusPurPlanId.toString());
		}
		this.getView().updateView();
	}

	/**
	 * 获取map
	 * @param purchaseplans 待处理数据
	 * @return
	 */
	private Map<Long, List<DynamicObject>> getPurPlanAndorgsMap(DynamicObjectCollection purchaseplans) {
		// Groups rows by plan id, and the LinkedHashMap keeps the first-seen order of the query.
		Map<Long, List<DynamicObject>> purPlanId_OrgsMap = new LinkedHashMap<Long, List<DynamicObject>>(1024);
		for (DynamicObject row : purchaseplans) {
			Long purPlanId = row.getLong("id");
			List<DynamicObject> orgs = new ArrayList<DynamicObject>(1024);
			if (null != purPlanId_OrgsMap.get(purPlanId)) {
				orgs = purPlanId_OrgsMap.get(purPlanId);
			}
			orgs.add(row);
			purPlanId_OrgsMap.put(purPlanId, orgs);
		}
		return purPlanId_OrgsMap;
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The three tree buttons report to click through this plugin.
		Button btnnew = this.getView().getControl(BTNNEW);
		btnnew.addClickListener(this);
		Button btnedit = this.getView().getControl(BTNEDIT);
		btnedit.addClickListener(this);
		Button btndel = this.getView().getControl(BTNDEL);
		btndel.addClickListener(this);
		// 树
		TreeView treeView = this.getControl("treeview");
		treeView.addTreeNodeClickListener(this);
		// 搜索
		Search search = this.getControl("searchap");
		search.addEnterListener(this);
		// 物品名称添加动态过滤值
		BasedataEdit material = this.getView().getControl("material");
		material.addBeforeF7SelectListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control srcCtrl = (Control) evt.getSource();
		String caption = ResManager.loadKDString("自定义采买方案", "PmmPurOrgEntrysetEdit_0", "scm-malcore-common");
		if (BTNNEW.equalsIgnoreCase(srcCtrl.getKey())) {
			// 新建
			this.showCusPlanForm("new", 0, caption, BTNNEW);

		}
		// Edit opens the plan form for the cached plan and does nothing when no plan is selected.
		if (BTNEDIT.equalsIgnoreCase(srcCtrl.getKey())) {
			String treeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
			if(!StringUtils.isEmpty(treeNodeId)) {
				// 编辑
				this.showCusPlanForm("edit", Long.parseLong(treeNodeId), caption, BTNEDIT);
			}
		}
		if (BTNDEL.equalsIgnoreCase(srcCtrl.getKey())) {
			DynamicObjectCollection entrys = this.getModel().getDataEntity(true)
					.getDynamicObjectCollection(ENTRY_PART);
			// Delete is refused while the part grid has any row, blank rows included.
			if(entrys.size() > 0) {
				// 采买方案和采买组织被协议清单引用，删除失败。
				this.getView().showErrorNotification(
						ResManager.loadKDString("采买方案和采买组织被协议清单引用，删除失败。", "PmmPurOrgEntrysetEdit_8", "scm-malcore-common",
								new Object[0]));
				return;
			}
			String treeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
			if(!StringUtils.isEmpty(treeNodeId)) {
				QFilter qFilter = new QFilter("id", "=", Long.parseLong(treeNodeId));
				// The plan name is fetched only for the confirmation text; the deletion waits for
				// a Yes in confirmCallBack.
				DynamicObjectCollection pmmPurPlans = QueryServiceHelper.query("pmm_purchaseplan", "name", qFilter.toArray());
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(BTNDEL, this);
				String confirmTip = ResManager.loadKDString("您确认删除采购方案“{0}”", "PmmPurOrgEntrysetEdit_2", "scm-malcore-common",
						new Object[] {pmmPurPlans.get(0).getString("name")});
				this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
			}
		}
	}

	/**
	 * 获取冲突组织
	 * 1.与当前分录物料相同的其他采购方案下的组织
	 * 2.复制清单时再加上当前采购方案下的组织
	 *
	 * @return
	 */
	private Set<Long> getConflictOrgIds(String closeCallBackName) {
		// Expects a plan to be selected, since its cached id is parsed below.
		String nodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		DynamicObjectCollection entrys = this.getModel()
		.getDataEntity(true).getDynamicObjectCollection(ENTRY_PART);
		Set<Long> idSet = new HashSet<Long>(1024);
		// Materials referenced by the part grid are collected first.
		for (DynamicObject row : entrys) {
			DynamicObject srcMaterial = row.getDynamicObject("material");
			if (null != srcMaterial) {
				// 当前分录存在以节点id为采购方案id且采购方案已有物料
				idSet.add(srcMaterial.getLong("id"));
			}
		}
		List<Long> purPlanIds = new ArrayList<Long>(1024);
		DynamicObjectCollection allEntrys = this.getModel()
				.getDataEntity(true).getDynamicObjectCollection(ENTRY_ALL);
		// Every plan in the all-rows grid holding one of these materials is gathered; the current
		// plan is usually among them but is filtered out below.
		for (DynamicObject row : allEntrys) {
			DynamicObject srcMaterial = row.getDynamicObject("material1");
			String purplanid = row.getString("purplanid1");
			if (null != srcMaterial && idSet.contains(srcMaterial.getLong("id"))) {
				purPlanIds.add(Long.parseLong(purplanid));
			}
		}
		if(closeCallBackName.equals("copyentrytoorg")) {
			purPlanIds.add(Long.parseLong(nodeId));
		}
		
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object protocol = customParams.get("protocolId");
		QFilter qFilter = new QFilter("protocol", "=", Long.parseLong(String.valueOf(protocol)));
		DynamicObjectCollection purchaseplans = QueryServiceHelper.query("pmm_purchaseplan", "id,name,entryentity.org.id,entryentity.org.name", qFilter.toArray(),
				"createtime asc");
		Map<Long, List<Long>> purChasePlanMap = new HashMap<Long, List<Long>>(1024);
		for (DynamicObject row : purchaseplans) {
			Long purPlanId = row.getLong("id");
			Long orgId = row.getLong("entryentity.org.id");
			List<Long> orgIds = new ArrayList<Long>(1024);
			if (null != purChasePlanMap.get(purPlanId)) {
				orgIds = purChasePlanMap.get(purPlanId);
			}
			orgIds.add(orgId);
			purChasePlanMap.put(purPlanId, orgIds);
		}
		Set<Long> orgIds = new HashSet<Long>(1024);
		// Example: the current plan P1 shares material M with plan P2, whose organizations are O2
		// and O3, so the result is {O2, O3}.
		for (Entry<Long, List<Long>> map : purChasePlanMap.entrySet()) {
			List<Long> purPlanOrgIds = map.getValue();
			if(purPlanIds.contains(map.getKey()) && null != orgIds
					&& map.getKey() != Long.parseLong(nodeId)) {
				orgIds.addAll(purPlanOrgIds);
			}
		}
		// For a copy, the current plan's own organizations are added as well, so the copy target
		// cannot reuse them.
		if(closeCallBackName.equals("copyentrytoorg")) {
			if (null != purChasePlanMap.get(Long.parseLong(nodeId))) {
				orgIds.addAll(purChasePlanMap.get(Long.parseLong(nodeId)));
			}
		}
		return orgIds;
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		String callBackId = e.getCallBackId();
		// A Yes on the plan-delete prompt removes the selected plan and its rows.
		if (callBackId.equals(BTNDEL) && e.getResult() == MessageBoxResult.Yes) {
			this.deleteData();
		}
		// A Yes on the row-delete prompt deletes the rows stashed by beforeDeleteRow.
		if (callBackId.equals("deletePartSeq") && e.getResult() == MessageBoxResult.Yes) {
			this.deleteEntryBySeq();
		} else if (callBackId.equals("deletePartSeq")) {
			// On No the stashed rows are dropped, so the next delete asks again.
			this.getPageCache().remove("deletePartSeq");
		}
	}

	/**
	 * 删除选中树节点数据
	 */
	private void deleteData() {
		String treeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		if(!StringUtils.isEmpty(treeNodeId)) {
			Map<String, List<Map<String, Object>>> allData = getAllData();
			// The plan's rows are dropped from the map and the part grid is cleared before the
			// plan record is deleted through the delete service.
			allData.remove(treeNodeId);
			this.getModel().deleteEntryData(ENTRY_PART);
			deletePurPlanById(treeNodeId);
			// Rebuilding the tree with 0 selects the first remaining plan, whose rows are then
			// loaded into the part grid.
			initTreeData(0L);
			allotCurDynamicData(allData, this.getPageCache().get(CACHE_SELECTNODEID));
		}
	}

	/**
	 * 删除采购方案
	 * @param treeNodeId 待删除的id
	 */
	private void deletePurPlanById(String treeNodeId) {
		// Removes the plan record of pmm_purchaseplan by id.
		QFilter qFilter = new QFilter("id", "=", Long.parseLong(treeNodeId));
		DeleteServiceHelper.delete("pmm_purchaseplan", qFilter.toArray());
	}

	/**
	 * 自定义采购方案
	 * 
	 * @param operate
	 * @param purPlanId
	 * @param caption
	 * @param closeCallBackName
	 */
	private void showCusPlanForm(String operate, long purPlanId, String caption, String closeCallBackName) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("pmm_cuspurplan");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		Map<String, Object> detailParamMap = new HashMap<>();
		// The child form pmm_cuspurplan gets the plan id (0 for a new plan), the protocol id and
		// the mode.
		detailParamMap.put("planid", purPlanId);
		detailParamMap.put("protocolId", customParams.get("protocolId"));
		detailParamMap.put("operate", operate);
		// For any callback name other than "new", the organizations that would clash are passed as
		// a JSON list under "orgs".
		if(!"new".equals(closeCallBackName)) {
			// 获取正在编辑的item上选中项的物品名称所维护的组织(除去选中树节点)，不允许重复选择组织
			Set<Long> conflictOrgIds = getConflictOrgIds(closeCallBackName);
			detailParamMap.put("orgs", SerializationUtils.toJsonString(conflictOrgIds));
		}
		showParameter.setCaption(caption);
		showParameter.setCustomParams(detailParamMap);
		// The close callback targets this plugin instance and carries closeCallBackName as the
		// action id that closedCallBack switches on.
		showParameter.setCloseCallBack(new CloseCallBack(this, closeCallBackName));
		this.getView().showForm(showParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		// New and edit share one handler because both return the plan id to select.
		switch(actionId) {
		case BTNNEW:
		case BTNEDIT:
			// 选中新建后的，编辑后的树节点
			doCloseCallBackNew(e);
			break;
		case "copyentrytoorg":
			// 更新清单到采购方案
			doCloseCallBackCopyEntryToOrg(e);
			break;
		case "setladderprice":
			// 设置阶梯价
			doSetladderprice(e);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置阶梯价
	 * @param e
	 */
	private void doSetladderprice(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		// A null return means the editor was closed without confirming, so nothing changes.
		if(null == returnData) {
			return;
		}
		Map<String, Object> returnDataMap = (Map<String, Object>)returnData;
		// The editor returns its tiers under "entry" as LadderPriceInfo objects.
		List<LadderPriceInfo> entryList = (List<LadderPriceInfo>)returnDataMap.get("entry");
		TableValueSetter vs = new TableValueSetter();
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		EntryGrid grid = this.getView().getControl(ENTRY_PART);
		int[] selectRows = grid.getSelectRows();
		// The row is resolved as in setLadderPrice, and the cached "row" index is removed once
		// used.
		int rowIndex = selectRows[0];
		if (null != this.getPageCache().get("row")) {
			rowIndex = Integer.parseInt(this.getPageCache().get("row"));
			this.getPageCache().remove("row");
		}
		// That row's ladder rows are removed before the returned tiers are written to it.
		model.setEntryCurrentRowIndex(ENTRY_PART, rowIndex);
		model.deleteEntryData("subentryentity");
		int index = 0;
		// 取数量所在区间的阶梯价作为单价，没有匹配时取起始数量最小的阶梯价
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal qty = CommonUtil.getBigDecimalPro(this.getModel().getValue("qty", rowIndex));
		// Example with tiers (1 to 10 at 8) and (10 to 0 at 6): qty 12 fits the second tier
		// because an end of 0 means no upper bound, giving 6, while qty 0 fits neither; when
		// several tiers match, the last one wins.
		for (LadderPriceInfo info : entryList) {
			vs.set("qtyfrom", info.getQtyfrom(), index);
			vs.set("qtyto", info.getQtyto(), index);
			vs.set("ladprice", info.getLadprice(), index);
			if(qty.compareTo(info.getQtyfrom()) >= 0 && (qty.compareTo(info.getQtyto()) < 0 || info.getQtyto().compareTo(BigDecimal.ZERO) == 0)) {
				price = info.getLadprice();
			}
			index++;
		}
		// The fallback takes the price of the tier with the lowest starting quantity, and a
		// matched tier priced 0 also leads here.
		if(price.compareTo(BigDecimal.ZERO) == 0 && entryList.size() > 0) {
			entryList = entryList.stream().sorted(Comparator.comparing(LadderPriceInfo::getQtyfrom)).collect(Collectors.toList());
			price = entryList.get(0).getLadprice();
		}
		model.beginInit();
		model.batchCreateNewEntryRow("subentryentity", vs);
		model.endInit();
		this.getView().updateView("subentryentity");
		// 将取到的阶梯价设置为含税单价
		this.getModel().setValue("taxprice", price, rowIndex);
	}

	/**
	 * 选中新建后的，编辑后的树节点
	 * @param e
	 */
	private void doCloseCallBackNew(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		if(null == returnData) {
			return;
		}
		Map<String, Object> returnDataMap = (Map<String, Object>)e.getReturnData();
		String purPlanId = String.valueOf(returnDataMap.get("purPlanId"));
		// The old plan's rows are saved and the returned plan loaded before the tree is rebuilt,
		// since initTreeData overwrites the cached plan id.
		allotDynamicData(this.getPageCache().get(CACHE_SELECTNODEID), purPlanId);
		initTreeData(Long.parseLong(purPlanId));
	}

	/**
	 * 更新清单到采购方案
	 * @param e
	 */
	private void doCloseCallBackCopyEntryToOrg(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		if(null == returnData) {
			return;
		}
		Map<String, Object> returnDataMap = (Map<String, Object>)e.getReturnData();
		String purPlanId = String.valueOf(returnDataMap.get("purPlanId"));
		EntryGrid grid = this.getView().getControl(ENTRY_PART);
		int[] selectRows = grid.getSelectRows();
		DynamicObjectCollection selectEntryCol = new DynamicObjectCollection();
		DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
		.getDynamicObjectCollection(ENTRY_PART);
		// Only selected rows with a material name are copied, and getPartData tags their maps with
		// the target plan id.
		for (int index : selectRows) {
			DynamicObject row = entryCol.get(index);
			if(StringUtils.isEmpty(row.getString("materialname"))) {
				continue;
			}
			selectEntryCol.add(entryCol.get(index));
		}
		// 获取动态表格中原选中的数据
		List<Map<String, Object>> selectPartData = getPartData(purPlanId, selectEntryCol);
		// 获取原选中项数据
		String srcTreeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		Map<String, List<Map<String, Object>>> allDataMap = getAllData();
		List<Map<String, Object>> partData = getPartData(srcTreeNodeId, entryCol);
		if(partData.size() > 0) {
			// The current plan's rows are saved too, so switching to the target does not lose
			// them.
			allDataMap.put(srcTreeNodeId, partData);
		}
		// 选中清单更新到选中方案内
		if(selectPartData.size() > 0) {
			// The copied rows replace any rows the target plan already had in the map.
			allDataMap.put(purPlanId, selectPartData);
		}
		allotCurDynamicData(allDataMap, purPlanId);
		// The tree is rebuilt with the target plan focused and cached as the selection.
		initTreeData(Long.parseLong(purPlanId));
	}

	/**
	 * 当前树高亮节点的设置
	 * 
	 * @param allDataMap
	 * @param purPlanId
	 */
	private void allotCurDynamicData(Map<String, List<Map<String, Object>>> allDataMap, String purPlanId) {
		// All plans' rows are flattened into the all-rows grid, and the part grid gets only
		// purPlanId's list; a plan with no entry in the map leaves the part grid empty.
		List<Map<String, Object>> allData = new ArrayList<Map<String, Object>>(1024);
		for (Entry<String, List<Map<String, Object>>> map : allDataMap.entrySet()) {
			allData.addAll(map.getValue());
		}
		// 设置值到全部分录
		allotDynamicEntryData(ENTRY_ALL, allData, "1");
		// 设置值到选中分录
		allotDynamicEntryData(ENTRY_PART, allDataMap.get(purPlanId), "");
	}

	/**
	 * 树搜索
	 */
	@Override
	public void search(SearchEnterEvent evt) {
		String searchText = evt.getText();
		// The previously selected plan id is read before any cache change, so that plan's part
		// grid can be saved at the end.
		String srcTreeNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		// Search state is kept under keys prefixed with the page id: the last text, the full match
		// list, the list in use and the next index.
		String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
		String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
		String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
		String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
		// 获取界面缓存的之前的搜索文字
		String oldSearchText = pageCache.get(oldSearchTextCacheKey);
		// 对当前搜索的文字缓存
		pageCache.put(oldSearchTextCacheKey, searchText);
		// 如果界面搜索的文字没有变化，则获取上次缓存中本次要搜索的文字的节点数据;否则，重新根据搜索文字查询匹配的节点条件
		List<TreeNode> treeNodes;
		String matchNodesCache = pageCache.get(matchNodesCacheKey);
		// Text that differs from the cached text, or a blank match cache, triggers a fresh query
		// and resets the index to 0; otherwise the cached list is reused.
		if ((oldSearchText != null && !oldSearchText.equals(searchText)) || StringUtils.isBlank(matchNodesCache)) {
			treeNodes = queryNodeByName(searchText);
			// 对搜索数据重新缓存
			pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			// 搜索按钮的索引由0开始
			pageCache.put(searchIndexCacheKey, String.valueOf(0));
		} else {
			String searchNodesCache = pageCache.get(searchNodesCacheKey);
			if (StringUtils.isBlank(searchNodesCache)) {
				treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
			} else {
				treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
			}
		}
		// 没有匹配的节点时，重新查询匹配数据并提示
		if (treeNodes.isEmpty()) {
			// An empty result is queried once more and cached, and the user is told nothing was
			// found; the grids are still rebuilt below.
			treeNodes = queryNodeByName(searchText);
			pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchIndexCacheKey, String.valueOf(0));
			String msg = ResManager.loadKDString("已完成搜索，没有找到搜索项。", "PmmPurOrgEntrysetEdit_6", "scm-malcore-common",
					new Object[0]);
					this.getView().showTipNotification(msg);
		} else {
			// 获取要树cotnrol
			TreeView treeView = this.getControl("treeview");
			TreeNode node = null;
			// 获取本次搜索要选中的节点位置索引
			if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
				int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
				// 如果索引在最大范围内，则直接获取出来；如果已经超出最大范围，则索引重新从0开始
				if (indexCache == treeNodes.size()) {
					indexCache = 0;
				}
				node = treeNodes.get(indexCache);
				treeView.showNode(node.getParentid());
				treeView.focusNode(node);
				// 当前索引+1，为下一次单击选中节点做准备
				indexCache++;
				pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
			} else {
				// 第一次搜索到节点
				node = treeNodes.get(0);
				treeView.showNode(node.getParentid());
				treeView.focusNode(node);
				pageCache.put(searchIndexCacheKey, String.valueOf(0));
				this.getPageCache().put(CACHE_SELECTNODEID, node.getId());
			}
			// 获取“树节点发生改变”事件的处理数据
			if("0".equals(node.getParentid())) {
				this.getPageCache().put(CACHE_SELECTNODEID, node.getId());
				this.setEntryBtnStatus(false);
			} else {
				this.getPageCache().put(CACHE_SELECTNODEID, node.getParentid());
				this.setEntryBtnStatus(true);
			}
			pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
		}
		// 选中指定树节点后 要删除之前选中树节点数据 并恢复成现有的值内容
		Map<String, List<Map<String, Object>>> allDataMap = getAllData();
		DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_PART);
		List<Map<String, Object>> partData = getPartData(srcTreeNodeId, entryCol);
		if(partData.size() > 0) {
			allDataMap.put(srcTreeNodeId, partData);
		}
		allotCurDynamicData(allDataMap, this.getPageCache().get(CACHE_SELECTNODEID));
	}

	/**
	 * 根据节点名称模糊查询树节点数据
	 * @param name 搜索名称
	 * @return
	 */
	private List<TreeNode> queryNodeByName(String name) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object protocol = customParams.get("protocolId");
		List<TreeNode> treeNodes = new ArrayList<TreeNode>(1024);
		// The database filter keeps plans of this protocol whose name or any organization name
		// matches the text; the case-sensitive contains checks below then decide which nodes are
		// produced.
		QFilter qFilter = new QFilter("protocol.id", "=", Long.parseLong(String.valueOf(protocol)));
		QFilter nameQFilter = new QFilter("name", "like", "%" + name + "%");
		nameQFilter.or(new QFilter("entryentity.org.name", "like", "%" + name + "%"));
		qFilter.and(nameQFilter);
		DynamicObjectCollection pmmPurchasePlans = QueryServiceHelper.query("pmm_purchaseplan", "id,name,entryentity.org.id,entryentity.org.name", qFilter.toArray(), "createtime asc");
		if(pmmPurchasePlans.size() > 0) {
			Map<Long, List<DynamicObject>> purPlanAndorgsMap = getPurPlanAndorgsMap(pmmPurchasePlans);
			String nodeId = "";
			String nodeName = "";
			List<DynamicObject> rows = new ArrayList<DynamicObject>(1024);
			List<String> purPlanIds = new ArrayList<String>(1024);
			for (Entry<Long, List<DynamicObject>> map : purPlanAndorgsMap.entrySet()) {
				rows = map.getValue();
				String purPlanId = rows.get(0).getString("id");
				// A plan node is added when the plan name matches, at most once per plan, and each
				// organization row whose name matches adds an organization node, so one plan can
				// yield both kinds.
				if (rows.get(0).getString("name").contains(name) && !purPlanIds.contains(purPlanId)) {
					nodeName = rows.get(0).getString("name");
					purPlanIds.add(purPlanId);
					treeNodes.add(new TreeNode("0", purPlanId, nodeName));
				}
				for (DynamicObject row : rows) {
					if (row.getString("entryentity.org.name").contains(name)) {
						// 节点ID
						nodeId = purPlanId + "_" + row.getString("entryentity.org.id");
						// 节点显示名称
						nodeName = row.getString("entryentity.org.name");
						treeNodes.add(new TreeNode(purPlanId, nodeId, nodeName));
					}
				}
			}
		}
		return treeNodes;
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String name = e.getProperty().getName();
		if("material".equals(name)) {
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			Map<String, Object> customParams = formShowParameter.getCustomParams();
			Object protocol = customParams.get("protocolId");
			QFilter qFilter = new QFilter("protocol", "=", Long.parseLong(String.valueOf(protocol)));
			DynamicObjectCollection purchaseplans = QueryServiceHelper.query("pmm_purchaseplan", "id,name,entryentity.org.id,entryentity.org.name", qFilter.toArray(),
					"createtime asc");
			// Builds a map from plan id to organization ids for every plan of the protocol.
			Map<Long, List<Long>> purChasePlanMap = new HashMap<Long, List<Long>>(1024);
			for (DynamicObject row : purchaseplans) {
				Long purPlanId = row.getLong("id");
				Long orgId = row.getLong("entryentity.org.id");
				List<Long> orgIds = new ArrayList<Long>(1024);
				if (null != purChasePlanMap.get(purPlanId)) {
					orgIds = purChasePlanMap.get(purPlanId);
				}
				orgIds.add(orgId);
				purChasePlanMap.put(purPlanId, orgIds);
			}
			// 选中树中的物料不能存在同一组织下（除了该行分录为选择物料用户所选的采购方案组织下的物料）
			String nodeId = this.getPageCache().get(CACHE_SELECTNODEID);
			// 当前节点下组织id
			List<Long> curOrgIds = purChasePlanMap.get(Long.parseLong(nodeId));
			// 与当前节点组织重复的其他采购方案id
			List<Long> purPlanIds = new ArrayList<Long>(1024);
			// Plans other than the selected one that share at least one organization with it are
			// collected; for example, selected P1 with {A,B}, P2 with {B,C} and P3 with {D} gives
			// only P2.
			for (Entry<Long, List<Long>> map : purChasePlanMap.entrySet()) {
				List<Long> orgIds = map.getValue();
				if(null != curOrgIds && Long.parseLong(nodeId) != map.getKey()) {
					boolean flag = false;
					for (Long orgId : curOrgIds) {
						if(orgIds.contains(orgId)) {
							flag = true;
							break;
						}
					}
					if(flag) {
						purPlanIds.add(map.getKey());
					}
				}
			}
			// 当前节点分录中的物料
			DynamicObjectCollection entrys = this.getModel().getDataEntity(true)
					.getDynamicObjectCollection(ENTRY_PART);
			// Materials already in the part grid, plus those held by overlapping plans in the
			// all-rows grid, are excluded from the picker with a "not in" filter.
			Set<Long> idSet = new HashSet<Long>(1024);
			for (DynamicObject row : entrys) {
				DynamicObject srcMaterial = row.getDynamicObject("material");
				if (null != srcMaterial) {
					idSet.add(srcMaterial.getLong("id"));
				}
			}
			if(purPlanIds.size() > 0) {
				DynamicObjectCollection allEntrys = this.getModel()
						.getDataEntity(true).getDynamicObjectCollection(ENTRY_ALL);
				for (DynamicObject row : allEntrys) {
					DynamicObject srcMaterial = row.getDynamicObject("material1");
					String purplanid = row.getString("purplanid1");
					if (null != srcMaterial && purPlanIds.contains(Long.parseLong(purplanid))) {
						idSet.add(srcMaterial.getLong("id"));
					}
				}
			}
			if(idSet.size() > 0) {
				ListShowParameter fs = (ListShowParameter) e.getFormShowParameter();
				fs.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", idSet));
			}
		}
	}
	
	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		super.beforeDeleteRow(e);
		// Deletions in the all-rows grid pass without confirmation, which lets the follow-up
		// deletion in afterDeleteRow run.
		if(e.getEntryProp().getName().equals(ENTRY_ALL)) {
			return;
		}
		// 已选清单的item中没有删除标记
		if(null == this.getPageCache().get("deletePartSeq")) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("deletePartSeq", this);
			String confirmTip = ResManager.loadKDString("删除后数据清空，无法恢复，确定要删除吗？", "PmmPurOrgEntrysetEdit_9", "scm-malcore-common");
			this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
			e.setCancel(true);
			int[] rowIndexs = e.getRowIndexs();
			this.getPageCache().put("deletePartSeq", SerializationUtils.toJsonString(rowIndexs));
		}
	} 
	
	/**
	 * 根据序号删除清单下数据
	 */
	private void deleteEntryBySeq() {
		String deleteseq = this.getPageCache().get("deletePartSeq");
		// The stashed index array is read back as strings and parsed to row indexes.
		List<String> rowIndexs = SerializationUtils.fromJsonStringToList(deleteseq, String.class);
		DynamicObjectCollection entrys = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(ENTRY_PART);
		// 在已选清单中，删除时需要同步删除全部清单中已选清单已选物料
		Set<String> materialNameSet = new HashSet<String>(1024);
		// 用于绘制页面，删除该item
		List<Integer> seqPartList = new ArrayList<Integer>(1024);
		if(entrys.size() > 0) {
			for (String index : rowIndexs) {
				seqPartList.add(Integer.parseInt(index));
				DynamicObject row = entrys.get(Integer.parseInt(index));
				// The material names of the deleted rows identify the matching rows of the current
				// plan in the all-rows grid, matched by name rather than by material id.
				if(!StringUtils.isEmpty(row.getString("materialname"))) {
					materialNameSet.add(row.getString("materialname"));
				}
			}
		}
		// 获取全部清单
		DynamicObjectCollection allEntrys = this.getModel()
				.getDataEntity(true).getDynamicObjectCollection(ENTRY_ALL);
		// 当前选中树节点
		String curNodeId = this.getPageCache().get(CACHE_SELECTNODEID);
		List<Integer> seqList = new ArrayList<Integer>(1024);
		for (DynamicObject row : allEntrys) {
			if(row.getString("purplanid1").equals(curNodeId) && materialNameSet.contains(row.getString("materialname1"))) {
				// seq minus 1 turns the all-rows grid's 1-based seq into the row index that
				// deleteEntryRows expects.
				seqList.add(row.getInt("seq") - 1);
			}
		}
		// The old list is cleared and the new one written before the part rows are deleted,
		// because afterDeleteRow reads it during that deletion.
		this.getPageCache().remove("deleteSeq");
		if(seqList.size() > 0) {
			this.getPageCache().put("deleteSeq", SerializationUtils.toJsonString(seqList));
		}
		// 删除已选清单中的行
		this.getModel().deleteEntryRows(ENTRY_PART, seqPartList.stream().mapToInt(Integer::intValue).toArray());
		// Removing the stash after deletion makes the next delete ask for confirmation again.
		this.getPageCache().remove("deletePartSeq");
	}
	
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		super.afterDeleteRow(e);
		// Only part-grid deletions cascade; the all-rows deletion started below fires this event
		// again and returns at once.
		if(e.getEntryProp().getName().equals(ENTRY_ALL)) {
			return;
		}
		// The cached list stays after use, and deleteEntryBySeq clears it before each new
		// deletion.
		if(null != this.getPageCache().get("deleteSeq")) {
			String deleteSeq = this.getPageCache().get("deleteSeq");
			List<Integer> seqList = SerializationUtils.fromJsonStringToList(deleteSeq, Integer.class);
			if(seqList.size() > 0) {
				this.getModel().deleteEntryRows(ENTRY_ALL, seqList.stream().mapToInt(Integer::intValue).toArray());
			}
		}
	}
}
