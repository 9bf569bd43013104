/*
 * Tracks changes to the product attribute entry, where each row pairs an attribute with an
 * attribute value and a seq. getFieldInfo stores the whole row collection. propValueCompare
 * matches rows by attribute id and compares value id and seq. insertValueToDyn sorts rows into
 * added, deleted or edited, appends detail rows to the change document's "entryentity", and
 * appends summary text to attributeadd, attributedelete or attributeupdate. changeEffectUpdateProd
 * reads those detail rows back and applies them to the product's "prodattributeentry". The
 * detail-row layout is what links the two halves: srcbillentryid is set only when an old row
 * existed, srcdata holds the new base-data id, entryseq holds the new seq, and fieldname "seq"
 * marks a seq move.
 */
package kd.scm.malcore.util.prodinfochange.handle.Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.scm.malcore.util.prodinfochange.domain.PropertyInfoVO;
import kd.scm.malcore.util.prodinfochange.enums.ProdInfoChangeTypeEnum;

/**
 * 物料属性处理器
 *
 */
public class ProdAttributeEntryChangeHandleImpl extends EntryPropChangeHandleImpl {

    /**
     * Field keys on attribute rows. The "_id" variants read the referenced base-data id directly
     * instead of loading the object.
     */
    private static String PRODATTRIBUTE = "prodattribute";
    private static String PRODATTRIBUTENAME = "prodattributename";
    private static String PRODATTRIBUTEVALUE = "prodattributevalue";
    private static String PRODATTRIBUTE_ID = "prodattribute_id";
    private static String PRODATTRIBUTEVALUE_ID = "prodattributevalue_id";
    private static String ATTRIBUTEADD = "attributeadd";
    private static String ATTRIBUTEDELETE = "attributedelete";
    private static String ATTRIBUTEUPDATE = "attributeupdate";

    /**
     * 获取字段名称和字段值
     *
     * @param valueMap       返回的变量名称及字段值
     * @param dataEntity     原始的动态表单数据
     * @param property       物料基本资料的字段
     * @param propertyInfoVO 字段信息
     */
    @Override
    public void getFieldInfo(Map<String, PropertyInfoVO> valueMap, DynamicObject dataEntity,
                             IDataEntityProperty property, PropertyInfoVO propertyInfoVO) {
        propertyInfoVO.setInfoType(ProdInfoChangeTypeEnum.ENTRY.getVal());
        // The row collection itself is stored as the value. propValueCompare and insertValueToDyn
        // later cast it back to DynamicObjectCollection.
        propertyInfoVO.setPropValue(dataEntity.get(property));
        valueMap.put(propertyInfoVO.getKey(), propertyInfoVO);
    }

    /**
     * 判断分录的值是否相等
     */
    @Override
    public boolean propValueCompare(PropertyInfoVO oldPropertyInfoVO, PropertyInfoVO newPropertyInfoVO) {
        DynamicObjectCollection oldPropValue = (DynamicObjectCollection) oldPropertyInfoVO.getPropValue();
        DynamicObjectCollection newPropValue = (DynamicObjectCollection) newPropertyInfoVO.getPropValue();
        // Two missing collections count as equal. If only one is missing, the result is unequal.
        if (Objects.isNull(oldPropValue) && Objects.isNull(newPropValue)) {
            return true;
        }
        if (Objects.isNull(oldPropValue) || Objects.isNull(newPropValue)) {
            return false;
        }
        // 判断数量是否相等
        if (oldPropValue.size() != newPropValue.size()) {
            return false;
        }
        // 遍历数据，判断属性和属性值
        Map<String, String> oldEntryMap = oldPropValue.stream().collect(Collectors
                .toMap(dynamicObject -> dynamicObject.getString(PRODATTRIBUTE_ID),
                        dynamicObject -> dynamicObject.getString(PRODATTRIBUTEVALUE_ID)));
        // These maps, like the one above them, use toMap keyed by attribute id, so a duplicate
        // attribute id among the old rows throws IllegalStateException.
        Map<String, Integer> oldEntrySeqMap = oldPropValue.stream().collect(Collectors
                .toMap(dynamicObject -> dynamicObject.getString(PRODATTRIBUTE_ID),
                        dynamicObject -> dynamicObject.getInt("seq")));
        // Sizes already match, so the sides are equal only if every new row finds an old row with
        // the same attribute id, value id and seq. Example: old rows A(v1, seq 1), B(v2, seq 2)
        // and the same rows in reverse order compare equal. Swapping the two seqs makes them
        // unequal.
        for (DynamicObject newEntry : newPropValue) {
            String id = newEntry.getString(PRODATTRIBUTE_ID);
            String oldEntry = oldEntryMap.get(id);
            if (oldEntry == null) {
                return false;
            }
            if (!oldEntry.equals(newEntry.getString(PRODATTRIBUTEVALUE_ID))) {
                return false;
            }
            // 判断序号是否相等
            if (oldEntrySeqMap.get(id) != newEntry.getInt("seq")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较属性值，按照属性添加、属性编辑、属性删除，进行分类存储到变更单
     */
    @Override
    public void insertValueToDyn(PropertyInfoVO oldPropertyInfoVO, PropertyInfoVO newPropertyInfoVO,
                                 DynamicObject targetDynamicObject) {
        DynamicObjectCollection oldPropValue = (DynamicObjectCollection) oldPropertyInfoVO.getPropValue();
        DynamicObjectCollection newPropValue = (DynamicObjectCollection) newPropertyInfoVO.getPropValue();
        // 判断属性是否新增或删除
        if (oldPropValue == null) {
            attributeAdd(newPropValue, targetDynamicObject);
        } else if (newPropValue == null) {
            attributeDelete(oldPropValue, targetDynamicObject);
        } else {
            // 比较属性、属性值、序号是否相同，不同的赋值到分录上，包括属性值、序号
            entryCompareAndInsert(oldPropValue, newPropValue, targetDynamicObject);
        }
    }

    /**
     * Builds one detail row for one field of one attribute row. The column caption comes from the
     * old row when present, otherwise from the new row. oldvalue and newvalue hold the referenced
     * base data's name. srcdata holds the new side's id, and srcbillentryid holds the old row's
     * id. For a deletion srcdata stays empty, and changeEffectUpdateProd reads that as "remove
     * this row".
     */
    private void entryInsert(DynamicObject targetDynamicObject, DynamicObject oldEntryDyn, DynamicObject newEntryDyn,
                             String fieldName) {
        DynamicObject dynamicObject;
        if (oldEntryDyn != null) {
            dynamicObject = oldEntryDyn;
        } else {
            dynamicObject = newEntryDyn;
        }
        // The row is created from the item type of the target's "entryentity" so that it carries
        // the detail-row columns.
        EntryProp entryProp = (EntryProp) targetDynamicObject.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType) entryProp.getItemType();
        DynamicObject tempRow = new DynamicObject(entryType);
        tempRow.set("chgfield", dynamicObject.getDataEntityType().getProperties().get(fieldName).getDisplayName().toString());
        if (newEntryDyn != null) {
            DynamicObject newValue = newEntryDyn.getDynamicObject(fieldName);
            tempRow.set("newvalue", null == newValue ? null : newValue.get("name"));
            // entryseq is the new row's seq as text. For added rows it is the key that groups
            // their attribute and value records together.
            tempRow.set("entryseq", newEntryDyn.getString("seq"));
            tempRow.set("seq", newEntryDyn.getInt("seq"));
            tempRow.set("srcdata", newEntryDyn.getString(fieldName + "_id"));
        }
        if (oldEntryDyn != null) {
            DynamicObject oldValue = oldEntryDyn.getDynamicObject(fieldName);
            tempRow.set("oldvalue", null == oldValue ? null : oldValue.get("name"));
            tempRow.set("srcbillentryid", oldEntryDyn.getString("id"));
        }
        tempRow.set("fieldname", fieldName);
        tempRow.set("infotype", ProdInfoChangeTypeEnum.BASEDATA.getVal());
        tempRow.set("entryname", "prodattributeentry");
        DynamicObjectCollection tgtChangeEntry = targetDynamicObject.getDynamicObjectCollection("entryentity");
        tgtChangeEntry.add(tempRow);
    }

    /**
     * Records a seq move as a detail row whose oldvalue and newvalue are seq numbers. The
     * fieldname "seq" makes changeEffectUpdateProd route it to the seq map and parse newvalue as
     * an Integer.
     */
    private void entrySeqChangeInsert(DynamicObject oldEntryDyn, DynamicObject newEntryDyn, DynamicObject targetDynamicObject) {
        EntryProp entryProp = (EntryProp) targetDynamicObject.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType) entryProp.getItemType();
        DynamicObject tempRow = new DynamicObject(entryType);
        tempRow.set("chgfield", newEntryDyn.getDataEntityType().getProperties().get("seq").getDisplayName().toString());
        tempRow.set("oldvalue", oldEntryDyn.getInt("seq"));
        tempRow.set("srcbillentryid", oldEntryDyn.getString("id"));
        tempRow.set("newvalue", newEntryDyn.getInt("seq"));
        tempRow.set("entryseq", newEntryDyn.getString("seq"));
        tempRow.set("seq", newEntryDyn.getInt("seq"));
        tempRow.set("srcdata", newEntryDyn.getString(PRODATTRIBUTE_ID));
        tempRow.set("fieldname", "seq");
        tempRow.set("infotype", ProdInfoChangeTypeEnum.CHAR.getVal());
        tempRow.set("entryname", "prodattributeentry");
        DynamicObjectCollection tgtChangeEntry = targetDynamicObject.getDynamicObjectCollection("entryentity");
        tgtChangeEntry.add(tempRow);
    }

    /**
     * Old rows go through toMap, which throws on a duplicate attribute id. New rows are grouped so
     * that only the first row per attribute id is kept; a later row with the same id is dropped
     * without error.
     */
    private void entryCompareAndInsert(DynamicObjectCollection oldPropValue, DynamicObjectCollection newPropValue,
                                       DynamicObject targetDynamicObject) {
        Map<String, DynamicObject> oldEntryMap = oldPropValue.stream().collect(Collectors
                .toMap(dynamicObject -> dynamicObject.getString(PRODATTRIBUTE_ID),
                        dynamicObject -> dynamicObject));
        Map<String, DynamicObject> newEntryMap = newPropValue.stream().collect(Collectors
                .groupingBy(dynamicObject -> dynamicObject.getString(PRODATTRIBUTE_ID),
                        Collectors.collectingAndThen(Collectors.toList(), list -> list.get(0))));
        // Each matched pair is removed from both maps. Afterwards oldEntryMap holds only deleted
        // attributes and newEntryMap only added ones.
        Iterator<Map.Entry<String, DynamicObject>> iterator = oldEntryMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DynamicObject> oldMapEntry = iterator.next();
            if (newEntryMap.containsKey(oldMapEntry.getKey())) {
                DynamicObject oldEntry = oldMapEntry.getValue();
                DynamicObject newEntry = newEntryMap.get(oldMapEntry.getKey());
                // 判断属性值是否相同
                long oldAttValueId = oldEntry.getLong(PRODATTRIBUTEVALUE_ID);
                long newAttValueId = newEntry.getLong(PRODATTRIBUTEVALUE_ID);
                // Value ids are compared as longs. A change produces one prodattributevalue detail
                // row and one name【value】 item in attributeupdate.
                if (oldAttValueId != newAttValueId) {
                    // 属性值不同，新增变更记录，更新属性编辑文本
                    entryInsert(targetDynamicObject, oldEntry, newEntry, PRODATTRIBUTEVALUE);
                    String attributeUpdateText = targetDynamicObject.getString(ATTRIBUTEUPDATE);
                    attributeUpdateText = attributeTextDeal(attributeUpdateText, newEntry);
                    targetDynamicObject.set(ATTRIBUTEUPDATE, attributeUpdateText);
                }
                // 判断序号是否相同
                int oldAttrSeq = oldEntry.getInt("seq");
                int newAttrSeq = newEntry.getInt("seq");
                // A seq change is recorded separately. A row whose value and seq both change
                // yields two detail rows and two attributeupdate items.
                if (oldAttrSeq != newAttrSeq) {
                    // 属性序号不同，新增变更记录，更新属性编辑文本
                    entrySeqChangeInsert(oldEntry, newEntry, targetDynamicObject);
                    attrSeqChangeTextAdd(newEntry, targetDynamicObject);
                }
                // Removal goes through the iterator because the loop is walking oldEntryMap's
                // entry set.
                iterator.remove();
                newEntryMap.remove(oldMapEntry.getKey());
            }
        }
        // Additions are written before deletions, so their detail rows precede the deletion rows
        // in "entryentity".
        attributeAdd(new ArrayList<>(newEntryMap.values()), targetDynamicObject);
        attributeDelete(new ArrayList<>(oldEntryMap.values()), targetDynamicObject);
    }

    /**
     * Each added row contributes one attributeadd item and two detail rows, one for the attribute
     * and one for its value. Neither row has srcbillentryid, and both share the same entryseq, so
     * changeEffectUpdateProd merges them into one new product row.
     */
    private void attributeAdd(List<DynamicObject> newPropValue, DynamicObject targetDynamicObject) {
        for (DynamicObject dynamicObject : newPropValue) {
            String attributeAddText = targetDynamicObject.getString(ATTRIBUTEADD);
            attributeAddText = attributeTextDeal(attributeAddText, dynamicObject);
            targetDynamicObject.set(ATTRIBUTEADD, attributeAddText);
            entryInsert(targetDynamicObject, null, dynamicObject, PRODATTRIBUTE);
            entryInsert(targetDynamicObject, null, dynamicObject, PRODATTRIBUTEVALUE);
        }

    }

    /**
     * Each deleted row contributes one attributedelete item and two detail rows. These carry
     * srcbillentryid but no srcdata, which marks them for removal when the change takes effect.
     */
    private void attributeDelete(List<DynamicObject> oldPropValue, DynamicObject targetDynamicObject) {
        for (DynamicObject dynamicObject : oldPropValue) {
            String attributeDeleteText = targetDynamicObject.getString(ATTRIBUTEDELETE);
            attributeDeleteText = attributeTextDeal(attributeDeleteText, dynamicObject);
            targetDynamicObject.set(ATTRIBUTEDELETE, attributeDeleteText);
            entryInsert(targetDynamicObject, dynamicObject, null, PRODATTRIBUTE);
            entryInsert(targetDynamicObject, dynamicObject, null, PRODATTRIBUTEVALUE);
        }
    }

    // 属性文本堆积处理
    private String attributeTextDeal(String oldText, DynamicObject dynamicObject) {
        // Names default to empty, so a missing attribute, attribute name or value still produces
        // an item; for example, a missing value gives "Name【】".
        String attributeName = "";
        String attributeValueName = "";
        if (dynamicObject.getDynamicObject(PRODATTRIBUTE) != null && dynamicObject.getDynamicObject(PRODATTRIBUTE).getDynamicObject(PRODATTRIBUTENAME) != null) {
            attributeName = dynamicObject.getDynamicObject(PRODATTRIBUTE).getDynamicObject(PRODATTRIBUTENAME).getString("name");
        }
        if (dynamicObject.getDynamicObject(PRODATTRIBUTEVALUE) != null) {
            attributeValueName = dynamicObject.getDynamicObject(PRODATTRIBUTEVALUE).getString("name");
        }
        return attributeTextAdd(oldText, attributeName, attributeValueName);
    }

    // 属性文本拼接
    private String attributeTextAdd(String oldText, String attributeName, String attributeValueName) {
        // The "、" separator is added only after non-blank text. Example: an empty text with
        // Color/Red becomes "Color【Red】", and adding Size/L then gives "Color【Red】、Size【L】".
        if (StringUtils.isNotBlank(oldText)) {
            oldText += "、";
        }
        oldText += attributeName + "【" + attributeValueName + "】";
        return oldText;
    }

    // 属性序号变更文本拼接
    private void attrSeqChangeTextAdd(DynamicObject newEntry, DynamicObject targetDynamicObject) {
        String attributeUpdateText = targetDynamicObject.getString(ATTRIBUTEUPDATE);
        String attributeName = "";
        // 获取属性序号
        int newAttrSeq = newEntry.getInt("seq");
        if (newEntry.getDynamicObject(PRODATTRIBUTE) != null && newEntry.getDynamicObject(PRODATTRIBUTE).getDynamicObject(PRODATTRIBUTENAME) != null) {
            attributeName = newEntry.getDynamicObject(PRODATTRIBUTE).getDynamicObject(PRODATTRIBUTENAME).getString("name");
        }
        // 文本拼接
        if (StringUtils.isNotBlank(attributeUpdateText)) {
            attributeUpdateText += "、";
        }
        // The item is the attribute name, the localized prefix from the scm-malcore-common
        // resource, the new seq, then "】".
        attributeUpdateText += attributeName + ResManager.loadKDString("【序号", "ProdAttributeEntryChangeHandleImpl_0", "scm-malcore-common") + newAttrSeq + "】";
        targetDynamicObject.set(ATTRIBUTEUPDATE, attributeUpdateText);
    }

    /**
     * 变更生效时更新物料
     */
    @Override
    public void changeEffectUpdateProd(DynamicObject chgDyn, DynamicObject prod) {
        DynamicObjectCollection entryEntity = chgDyn.getDynamicObjectCollection("entryentity");
        // LinkedHashMap keeps first-seen order, which sets the order in which new rows are
        // appended later.
        Map<String, Map<String, String>> oldEntryChangeMap = new LinkedHashMap<>(entryEntity.size());
        Map<String, Map<String, String>> newEntryChangeMap = new LinkedHashMap<>(entryEntity.size());
        Map<String, Integer> entrySeqChangeMap = new LinkedHashMap<>(entryEntity.size());
        // 区分变更分录中更新、新增、序号三种变更类型
        for (DynamicObject entry : entryEntity) {
            if ("prodattributeentry".equals(entry.getString("entryname"))) {
                // Seq detail rows are keyed by the product row id. newvalue must parse as an
                // Integer, or Integer.valueOf throws NumberFormatException.
                if ("seq".equals(entry.getString("fieldname"))) {
                    String entryId = entry.getString("srcbillentryid");
                    entrySeqChangeMap.put(entryId, Integer.valueOf(entry.getString("newvalue")));
                    continue;
                }
                String entryId = entry.getString("srcbillentryid");
                String baseDataId = entry.getString("srcdata");
                String entrySeq = entry.getString("entryseq");
                String fieldName = entry.getString("fieldname");
                // A blank source entry id marks an added row, because entryInsert sets it only when
                // an old row exists. Such rows are grouped by entryseq. The prodattribute and
                // prodattributevalue records of one new row merge into a single map.
                if (StringUtils.isBlank(entryId)) {
                    Map<String, String> valueMap = newEntryChangeMap.computeIfAbsent(entrySeq, s -> new HashMap<>(8));
                    valueMap.put(fieldName, baseDataId);
                    continue;
                }
                // For existing rows, each field name maps to its new base-data id. A blank id is
                // kept so that the next pass can treat it as a deletion.
                Map<String, String> valueMap = oldEntryChangeMap.computeIfAbsent(entryId, s -> new HashMap<>(8));
                valueMap.put(fieldName, baseDataId);
            }
        }
        // 变更物料，首先遍历原始物料分录，更新变更字段值及序号，随后插入新增行
        DynamicObjectCollection prodAttributeEntry = prod.getDynamicObjectCollection("prodattributeentry");
        // The second pass walks the product's own rows and matches them to detail rows by row id.
        Iterator<DynamicObject> iterator = prodAttributeEntry.iterator();
        while (iterator.hasNext()) {
            DynamicObject entry = iterator.next();
            String entryId = entry.getString("id");
            if (oldEntryChangeMap.containsKey(entryId)) {
                Map<String, String> valueMap = oldEntryChangeMap.get(entryId);
                for (Map.Entry<String, String> valueEntry : valueMap.entrySet()) {
                    // 判断变更后字段为空时，表示分录已删除，需要移除
                    if (StringUtils.isBlank(valueEntry.getValue())) {
                        iterator.remove();
                        break;
                    }
                    // Ids are parsed as Long, so a non-numeric srcdata throws
                    // NumberFormatException.
                    entry.set(valueEntry.getKey(), Long.valueOf(valueEntry.getValue()));
                }
            }
            // 序号变更
            if (entrySeqChangeMap.containsKey(entryId)) {
                Integer newSeq = entrySeqChangeMap.get(entryId);
                entry.set("seq", newSeq);
            }
        }
        // 新增分录的插入，分录seq是唯一的
        for (Map.Entry<String, Map<String, String>> valueEntry : newEntryChangeMap.entrySet()) {
            // Each distinct entryseq becomes one appended row, and entryseq is parsed back into
            // its seq.
            DynamicObject newEntry = prodAttributeEntry.addNew();
            newEntry.set("seq", Integer.valueOf(valueEntry.getKey()));
            for (Map.Entry<String, String> newValueEntry : valueEntry.getValue().entrySet()) {
                // Each field, prodattribute or prodattributevalue, is set from the base-data id
                // recorded in srcdata.
                newEntry.set(newValueEntry.getKey(), Long.valueOf(newValueEntry.getValue()));
            }
        }
    }

}
