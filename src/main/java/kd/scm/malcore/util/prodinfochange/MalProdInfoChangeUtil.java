/*
 * Builds a product change bill by comparing an edited product with its stored copy and writing one
 * entry row for each field that differs. pushProdChgBill loads the stored product and flattens
 * both objects into ordered maps of PropertyInfoVO, using handlers chosen per property.
 * compareAndCreateEntry then writes rows for the pairs that are not equal onto a new bill object.
 * That bill has its row order adjusted and its header and organization filled in, and is validated
 * before it is saved. The public checks report whether a bill's rows touch fields that matter to
 * orders or to an SPU.
 */
package kd.scm.malcore.util.prodinfochange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.malcore.util.prodinfochange.domain.PropertyInfoVO;
import kd.scm.malcore.util.prodinfochange.enums.ProdInfoChangeTypeEnum;
import kd.scm.malcore.util.prodinfochange.factory.MalProdInfoChangeFactory;
import kd.scm.malcore.util.prodinfochange.handle.CommonFieldChangeHandle;
import kd.scm.malcore.util.prodinfochange.handle.Impl.ProdAttributeEntryChangeHandleImpl;

/**
 * <p>
 *     单据变更字段
 * </p>
 */
public class MalProdInfoChangeUtil {

    private static Log log = LogFactory.getLog(MalProdInfoChangeUtil.class);

    /**
     * Properties readPropValue skips, so that identifiers, timestamps and numbering never produce
     * change rows.
     */
    private static final List<String> exceptFields = new ArrayList<String>(Arrays.asList("seq","id","masterid","createtime","modifytime","auditdate","number",
            "lastupdatetime","uploaddate","downloaddate","catlongnumber","adjustdate","uploaddate"));

    /**
     * <p>
     *     将商品上架单变更，跟上架单信息做对比
     * </p>
     * @param newDataEntity
     * @param billName
     * @param origin
     */
    public static Map<String,Object> pushProdChgBill(DynamicObject newDataEntity, String billName, String origin){
        log.info("商品信息开始进行变更");
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("succed",Boolean.TRUE);
        resultMap.put("billid",0);
        resultMap.put("message","");

        Map<String,PropertyInfoVO> newValueMap = new LinkedHashMap<>();//新值与原单保持字段顺序
        // compareAndCreateEntry iterates this map, so its order decides the order in which change
        // rows are added.
        Map<String,PropertyInfoVO> oldValueMap = new LinkedHashMap<>();

        DynamicObject targetDynamicObject = ORMUtil.newDynamicObject(billName);//新建一个对象
        //旧单信息
        long prodId = newDataEntity.getLong("id");
        log.info("变更商品id"+prodId);
        // Reloads the persisted product from pmm_prodmanage by its id, to serve as the baseline
        // for the comparison.
        DynamicObject oldDataEntity = QueryRecordUtil.queryRecordSet("pmm_prodmanage",
                "id","id",prodId,
                null,null,null,null,
                null,null,null,"loadBill",null);
        if(oldDataEntity == null){
            return resultMap;
        }
        DynamicObjectCollection tgtChangeEntry = targetDynamicObject.getDynamicObjectCollection("entryentity");
        // Clears any rows the new object starts with, so the bill holds only rows produced by the
        // comparison.
        tgtChangeEntry.clear();

        // Both objects go through the same handler logic, so keys in the two maps line up for the
        // comparison.
        readPropValue(oldDataEntity,oldValueMap);
        readPropValue(newDataEntity,newValueMap);

        log.info("开始差异比较，并新增分录");
        compareAndCreateEntry(newValueMap,oldValueMap,targetDynamicObject);

        //更新序号
        entrySeqDeal(targetDynamicObject);
        // Must run before checkValid, because the order check there reads the prod_id set here.
        setDefault(origin, newDataEntity, targetDynamicObject);

        String validMsg = checkValid(targetDynamicObject);
        if(StringUtils.isNotBlank(validMsg)){
            resultMap.put("succed",false);
            resultMap.put("message",validMsg);
            return resultMap;
        }

        // The defaults map built above is replaced by the save result, so billid is put again
        // afterwards.
        resultMap =  saveDynamicObject(billName,targetDynamicObject);
        log.info("保存信息成功"+targetDynamicObject.getPkValue());
        resultMap.put("billid",targetDynamicObject.getPkValue());

        return resultMap;
    }

    /**
     * <p>
     *     读取属性值
     * </p>
     * @param dataEntity
     * @param valueMap
     */
    private static void readPropValue(DynamicObject dataEntity, Map<String, PropertyInfoVO> valueMap){
        IDataEntityType dType = dataEntity.getDataEntityType();
        for(IDataEntityProperty property : dType.getProperties()){
            String propName = property.getName();
            if(exceptFields.contains(propName)){//不在单据比较
                continue;
            }
            CommonFieldChangeHandle fieldChangeHandle = MalProdInfoChangeFactory.getFieldChangeHandleByProperty(property);

            PropertyInfoVO propertyInfoVO = fieldChangeHandle.initPropertyInfoVO(dataEntity,property);
            fieldChangeHandle.getFieldInfo(valueMap,dataEntity,property,propertyInfoVO);
        }
    }

    /**
     * <p>
     *     比较差异
     * </p>
     * @param newValueMap
     * @param oldValueMap
     * @param targetDynamicObject
     */
    private static void compareAndCreateEntry(Map<String, PropertyInfoVO> newValueMap, Map<String, PropertyInfoVO> oldValueMap
        ,DynamicObject targetDynamicObject){

        for(Map.Entry<String,PropertyInfoVO> entryMap : oldValueMap.entrySet()){
            PropertyInfoVO oldPropertyInfoVO = entryMap.getValue();
            PropertyInfoVO newPropertyInfoVO = newValueMap.get(entryMap.getKey());
            if(oldPropertyInfoVO == null || newPropertyInfoVO == null){
                continue;//新单不包含
            }
            // By operator precedence this reads: both values are null, or the old display name is
            // null, or the new display name is null.
            if ((Objects.isNull(oldPropertyInfoVO.getPropValue())&&Objects.isNull(newPropertyInfoVO.getPropValue())
                    ||Objects.isNull(oldPropertyInfoVO.getPropDisplayName())||Objects.isNull(newPropertyInfoVO.getPropDisplayName()))){
                newValueMap.remove(entryMap.getKey());
                continue;
            }

            //相同则移除
            String infoType = oldPropertyInfoVO.getInfoType();
            // The handler is chosen by the old side's info type, so both values are compared by
            // the logic for that type.
            CommonFieldChangeHandle fieldChangeHandle = MalProdInfoChangeFactory.getFieldChangeHandleByInfoType(infoType);
            // Entry-type properties named prodattributeentry get a dedicated handler in place of
            // the generic one for their info type.
            if(ProdInfoChangeTypeEnum.ENTRY.getVal().equals(oldPropertyInfoVO.getInfoType())//商品属性分录特殊处理
                    && "prodattributeentry".equals(oldPropertyInfoVO.getPropName())){
                fieldChangeHandle = new ProdAttributeEntryChangeHandleImpl();
            }

            boolean isEqual = fieldChangeHandle.propValueCompare(oldPropertyInfoVO,newPropertyInfoVO);
            if(isEqual){//相同则不处理
                newValueMap.remove(entryMap.getKey());
                continue;
            }
            //不等插入新值
            fieldChangeHandle.insertValueToDyn(oldPropertyInfoVO,newPropertyInfoVO,targetDynamicObject);
        }
    }

    /**
     * <p>
     *     分录序号
     * </p>
     * @param targetDynamicObject
     */
    private static void entrySeqDeal(DynamicObject targetDynamicObject){
        DynamicObjectCollection entryEntity = targetDynamicObject.getDynamicObjectCollection("entryentity");
        for(DynamicObject entry : entryEntity){
            String fieldName = entry.getString("fieldname");
            // 税率，商品主要用途摆最后
            if ("taxrateid".equals(fieldName)|| "taxrate".equals(fieldName)) {
                entry.set("seq", entryEntity.size()+1);
            }
            if ("content_tag".equals(fieldName)|| "specification_tag".equals(fieldName)) {
                entry.set("seq", entryEntity.size()+2);
            }
        }
    }

    /**
     * <p>
     *     默认设置
     * </p>
     * @param origin
     * @param newDataEntity
     * @param tgtDataEntity
     */
    private static void setDefault(String origin, DynamicObject newDataEntity, DynamicObject tgtDataEntity){
        // Reads the time once, so bill date and create time are identical.
        Date currDate = TimeServiceHelper.now();
        tgtDataEntity.set("org_id",setOrgValue(origin,newDataEntity));
        tgtDataEntity.set("billdate",currDate);
        tgtDataEntity.set("billstatus", BillStatusEnum.SAVE.getVal());//暂存
        tgtDataEntity.set("cfmstatus",null);
        // The creator is the user of the current request, not the product's owner.
        tgtDataEntity.set("creator", RequestContext.get().getCurrUserId());
        tgtDataEntity.set("createtime",currDate);

        tgtDataEntity.set("origin", origin);//1买家商城  2运营员工
        // Links the bill to the source product and its supplier; checkValid later queries orders
        // by this prod_id.
        tgtDataEntity.set("prod_id",newDataEntity.getLong("id"));
        tgtDataEntity.set("supplier",newDataEntity.getLong("supplier_id"));
    }

    /**
     * 登陆信息自动带入组织数据处理
     * @param origin
     * @param newDataEntity
     */
    private static Long setOrgValue(String origin, DynamicObject newDataEntity){
        long createOrg = newDataEntity.getLong("createorg.id");
        if("2".equals(origin)){//运营员工 取基础资料的组织
            final String bizObjId = "pmm_prodchange_manage";
            final String permItemId = "47156aff000000ac";
            // Fetches the organizations in which the current user holds the given permission item
            // on the change-bill object.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), null, null,bizObjId,permItemId);
            List<Long> permissionOrgs = hasPermOrgResult.getHasPermOrgs();
            if(hasPermOrgResult.hasAllOrgPerm() || permissionOrgs.contains(createOrg)){
                return createOrg;
            }else{//取授权组织
                if(permissionOrgs.contains(RequestContext.get().getOrgId())){//如果有登陆组织就取
                    return RequestContext.get().getOrgId();
                }
                return permissionOrgs.get(0);//取第一个有商品上架组织即可
            }
        }
        return createOrg;//买家商城
    }

    /**
     * <p>
     *     校验
     * </p>
     * @param prodChgDyn
     */
    private static String checkValid(DynamicObject prodChgDyn){
        if(!hasChangeField(prodChgDyn)){
            return ResManager.loadKDString("商品未发生变更。","MalProdInfoChangeUtil_3","scm-ent-formplugin");
        }
        if(checkChangeFieldInfluenceMalOrder(prodChgDyn) &&
            QueryServiceHelper.exists("mal_order",(new QFilter("entryentity.goods", "=", prodChgDyn.getLong("prod_id"))).toArray())
        ){//如果已经关联订单，并且变更字段可能会影响订单，则不能变更
            return ResManager.loadKDString("商品已关联订单，部分信息不能修改，请退出后重新发起。","MalProdInfoChangeUtil_4","scm-ent-formplugin");
        }
        return "";
    }

    /**
     * <p>
     *     保存单据
     * </p>
     * @param metaData
     * @param billObj
     */
    private static Map<String,Object> saveDynamicObject(String metaData, DynamicObject billObj){
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("succed",Boolean.TRUE);
        resultMap.put("message","");

        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));

        try {
            OperationResult saveResult = SaveServiceHelper.saveOperate("save", metaData, new DynamicObject[]{billObj},
                    option);
            resultMap.put("succed",saveResult.isSuccess());
            if (!saveResult.isSuccess()) {
                StringBuilder errMsg = new StringBuilder();
                // Each message is followed by a tab, so the text ends with a trailing tab before
                // the line break is added.
                for (int i = 0; i < saveResult.getAllErrorOrValidateInfo().size(); i++) {
                    errMsg.append(saveResult.getAllErrorOrValidateInfo().get(i).getMessage()).append('\t');
                }
                resultMap.put("message", errMsg+"\n"+ResManager.loadKDString("请检查必录项是否都已经录入。","MalProdInfoChangeUtil_0","scm-common"));
                // Thrown inside the try, so it is caught by the KDBizException handler below and
                // rethrown with the same message.
                throw new KDBizException(ResManager.loadKDString("保存失败：","MalProdInfoChangeUtil_1","scm-common")+errMsg);
            }
            resultMap.put("message",saveResult.getMessage());
        } catch (KDBizException e) {
            throw new KDBizException(e.getMessage());
        } catch (Exception e) {
            // Any other failure, including one raised by the save service itself, is wrapped with
            // a localized save-failure prefix.
            throw new KDBizException(ResManager.loadKDString("@@保存失败：","MalProdInfoChangeUtil_2","scm-common") + e.getMessage());
        }
        return resultMap;
    }

    /**
     * 是否包含变更字段
     * @param dynamicObject
     */
    public static boolean hasChangeField(DynamicObject dynamicObject) {
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        if (!entryEntity.isEmpty()){
            return true;
        }
        List<String> pictureList = Arrays.asList("thumbnail", "picture1", "picture2", "picture3", "picture4");
        for (String picture : pictureList) {
            if (StringUtils.isNotBlank(dynamicObject.getString(picture)) ||StringUtils.isNotBlank(dynamicObject.getString("old"  + picture))){
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     *     变更字段是否会影响订单
     * </p>
     * @param prodChgDyn
     * @return
     */
    public static boolean checkChangeFieldInfluenceMalOrder(DynamicObject prodChgDyn){
        Set<String> invalidChangeField = new HashSet<>(Arrays.asList("name","model","brand","taxrateid","content_tag","specification_tag",
                "prodattribute","prodattributevalue","packinglist","guarantee"));
        DynamicObjectCollection entryEntity = prodChgDyn.getDynamicObjectCollection("entryentity");
        for(DynamicObject entry : entryEntity){
            String fieldName = entry.getString("fieldname");
            if(invalidChangeField.contains(fieldName)){
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     *     变更属性是否与SPU有关
     * </p>
     * @param prodChgDyn
     * @return
     */
    public static boolean checkAttributeChangeInfluenceSPU(DynamicObject prodChgDyn){
        DynamicObjectCollection entryEntity = prodChgDyn.getDynamicObjectCollection("entryentity");
        // A bill with no rows cannot affect an SPU, so the method returns without running any
        // query.
        if(entryEntity.isEmpty()){
            return false;
        }

        Set<Long> attributeChangeEntryIds = new HashSet<>(entryEntity.size());
        Set<Long> attributeValueChangeEntryIds = new HashSet<>(entryEntity.size());
        Set<Long> changeEntryIds = new HashSet<>(entryEntity.size());
        Set<String> addAttributes = new HashSet<>(entryEntity.size());
        Set<String> addAttributeValues = new HashSet<>(entryEntity.size());
        //修改了销售属性
        for (DynamicObject entry : entryEntity) {
            //修改了属性
            if("prodattributeentry".equals(entry.getString("entryname")) && "prodattribute".equals(entry.getString("fieldname"))){
                if (StringUtils.isNotBlank(entry.getString("oldvalue"))) {
                    // srcbillentryid must hold a numeric string, since Long.parseLong throws
                    // NumberFormatException otherwise.
                    attributeChangeEntryIds.add(Long.parseLong(entry.getString("srcbillentryid")));
                    changeEntryIds.add(Long.parseLong(entry.getString("srcbillentryid")));
                }
                if (StringUtils.isNotBlank(entry.getString("newvalue"))) {
                    addAttributes.add(entry.getString("srcdata"));
                }
            }
            //修改属性值
            if("prodattributeentry".equals(entry.getString("entryname")) && "prodattributevalue".equals(entry.getString("fieldname"))){
                if (StringUtils.isNotBlank(entry.getString("oldvalue"))) {
                    attributeValueChangeEntryIds.add(Long.parseLong(entry.getString("srcbillentryid")));
                    changeEntryIds.add(Long.parseLong(entry.getString("srcbillentryid")));
                }
                if (StringUtils.isNotBlank(entry.getString("newvalue"))) {
                    addAttributeValues.add(entry.getString("srcdata"));
                }
            }
        }

        // Loads the attribute and value currently stored on each changed entry, so the removed ids
        // can be named.
        QFilter qFilter = new QFilter("prodattributeentry.id", "in", changeEntryIds);
        DynamicObjectCollection prodAttributes = QueryServiceHelper.query("pmm_prodmanage", "prodattributeentry.id prodattributeentry,prodattributeentry.prodattribute prodattribute,prodattributeentry.prodattributevalue prodattributevalue", qFilter.toArray());
        Set<String> deleteProdAttribute = new HashSet<>(prodAttributes.size());
        Set<String> deleteProdAttributeValue = new HashSet<>(prodAttributes.size());
        for (DynamicObject prodAttribute : prodAttributes) {
            if (attributeChangeEntryIds.contains(prodAttribute.getLong("prodattributeentry"))){
                deleteProdAttribute.add(prodAttribute.getString("prodattribute"));
            }
            if (attributeValueChangeEntryIds.contains(prodAttribute.getLong("prodattributeentry"))){
                deleteProdAttributeValue.add(prodAttribute.getString("prodattributevalue"));
            }
        }

        // An id removed on one entry but added on another is not treated as deleted. For example,
        // removing attribute 10 from one row and adding 10 to another leaves 10 out of
        // deleteProdAttribute.
        for (String attribute : addAttributes) {
            deleteProdAttribute.remove(attribute);
        }
        for (String addAttributeValue : addAttributeValues) {
            deleteProdAttributeValue.remove(addAttributeValue);
        }

        if (addAttributes.size() > 0){
            Set<Long> attrIds = new HashSet<>(6);
            for (String key : addAttributes) {
                // srcdata of added attributes must parse as a long id.
                attrIds.add(Long.parseLong(key));
            }
            QFilter qFilter1 = new QFilter("id", "in", attrIds);
            qFilter1.and(new QFilter("attributetype", "=", "1"));
            // A single added attribute whose type is "1" is enough to report an SPU impact, before
            // any deletions are examined.
            boolean exists = QueryServiceHelper.exists("pmm_prodattribute", qFilter1.toArray());
            if (exists) {
                return true;
            }
        }

        // From here on, only removed attributes or replaced attribute values lead to the SPU check.
        if (attributeChangeEntryIds.isEmpty() && attributeValueChangeEntryIds.isEmpty()){
            return false;
        }
        // The SPU is matched both by its SKU mapping containing this product and by the spunumber
        // read through the bill's prod reference.
        long goodsId = prodChgDyn.getLong("prod_id");
        String spuNumber = prodChgDyn.getString("prod.spunumber");

        QFilter qFilterSpu = new QFilter("spuskumapentry.goods", "=", goodsId);
        qFilterSpu.and("number","=",spuNumber);
        // Each result row pairs a base attribute with a sale attribute value id, and both are
        // compared as strings against the delete sets.
        DynamicObjectCollection spus = QueryServiceHelper.query("pmm_spu", "baseattributeentry.prodattribute prodattribute,spuskumapentry.spuatrdetailentry.saleprodattributevalueid saleprodattributevalueid", qFilterSpu.toArray());
        for (DynamicObject spu : spus) {
            if (deleteProdAttribute.contains(spu.getString("prodattribute"))){
                return true;
            }
            if (deleteProdAttributeValue.contains(spu.getString("saleprodattributevalueid"))){
                return true;
            }
        }
        return false;
    }
}
