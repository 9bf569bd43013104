/*
 * Builds and applies product change rows for plain and basedata header fields. initPropertyInfoVO
 * starts a snapshot of a property, getFieldInfo sets its value and type and files it by key,
 * propValueCompare decides whether an old and a new snapshot differ, and insertValueToDyn appends
 * a change row to a bill's entryentity. changeEffectUpdateProd later writes those rows onto a
 * product. Subclasses override getFieldInfo to tag other field kinds, and MalProdInfoChangeFactory
 * picks the handler.
 */
package kd.scm.malcore.util.prodinfochange.handle;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.scm.malcore.util.prodinfochange.domain.PropertyInfoVO;
import kd.scm.malcore.util.prodinfochange.enums.ProdInfoChangeTypeEnum;

/**
 * 普通字段和基础资料字段的变更处理
 */
public class CommonFieldChangeHandle {

    /**
     * dataEntity is not read here; key and propName both take the property name, so a snapshot's
     * map key equals its field name.
     */
    public PropertyInfoVO initPropertyInfoVO(DynamicObject dataEntity, IDataEntityProperty property) {
        PropertyInfoVO propertyInfoVO = new PropertyInfoVO();
        propertyInfoVO.setKey(property.getName());
        propertyInfoVO.setPropName(property.getName());
        propertyInfoVO.setPropDisplayName(property.getDisplayName());
        return propertyInfoVO;
    }

    /**
     * A basedata field keeps the referenced record, any other field its value.
     */
    public void getFieldInfo(Map<String, PropertyInfoVO> valueMap, DynamicObject dataEntity,
                             IDataEntityProperty property, PropertyInfoVO propertyInfoVO) {
        propertyInfoVO.setPropValue(dataEntity.get(property));
        if (property instanceof BasedataProp) {
            propertyInfoVO.setInfoType(ProdInfoChangeTypeEnum.BASEDATA.getVal());
        } else {
            propertyInfoVO.setInfoType(ProdInfoChangeTypeEnum.CHAR.getVal());
        }
        // A later snapshot with the same key replaces the earlier one in valueMap.
        valueMap.put(propertyInfoVO.getKey(), propertyInfoVO);
    }

    /**
     * Basedata values are equal when they reference the same id.
     */
    public boolean propValueCompare(PropertyInfoVO oldPropertyInfoVO, PropertyInfoVO newPropertyInfoVO) {
        // The type is taken from the old snapshot only. An empty basedata counts as id 0, so null
        // against null compares 0 == 0 and is equal; other values use null-safe Objects.equals.
        if (ProdInfoChangeTypeEnum.BASEDATA.getVal().equals(oldPropertyInfoVO.getInfoType())) {
            return baseDataId(oldPropertyInfoVO.getPropValue()) == baseDataId(newPropertyInfoVO.getPropValue());
        }
        return Objects.equals(oldPropertyInfoVO.getPropValue(), newPropertyInfoVO.getPropValue());
    }

    /**
     * Adds one change entry; srcdata holds the new value, or the new id of a basedata.
     */
    public void insertValueToDyn(PropertyInfoVO oldPropertyInfoVO, PropertyInfoVO newPropertyInfoVO,
                                 DynamicObject targetDynamicObject) {
        DynamicObjectCollection tgtChangeEntry = targetDynamicObject.getDynamicObjectCollection("entryentity");
        DynamicObject tempRow = tgtChangeEntry.addNew();
        tempRow.set("chgfield", newPropertyInfoVO.getPropDisplayName());
        tempRow.set("fieldname", newPropertyInfoVO.getPropName());
        tempRow.set("infotype", newPropertyInfoVO.getInfoType());
        // A referenced record is shown by its "name" field; any other value is shown as it is.
        tempRow.set("oldvalue", displayValue(oldPropertyInfoVO));
        tempRow.set("newvalue", displayValue(newPropertyInfoVO));
        // srcdata is the value that changeEffectUpdateProd later writes back, so a basedata row
        // stores the referenced id rather than the record.
        if (ProdInfoChangeTypeEnum.BASEDATA.getVal().equals(newPropertyInfoVO.getInfoType())) {
            tempRow.set("srcdata", baseDataId(newPropertyInfoVO.getPropValue()));
        } else {
            tempRow.set("srcdata", newPropertyInfoVO.getPropValue());
        }
    }

    /**
     * 变更生效时更新商品：表头的普通字段和基础资料字段
     */
    public void changeEffectUpdateProd(DynamicObject chgDyn, DynamicObject prod) {
        for (DynamicObject entry : chgDyn.getDynamicObjectCollection("entryentity")) {
            String infoType = entry.getString("infotype");
            // Only header rows (blank entryname) with type "1" or "2" are applied; picture and
            // entry rows are skipped here.
            if (StringUtils.isBlank(entry.getString("entryname"))
                    && (ProdInfoChangeTypeEnum.CHAR.getVal().equals(infoType)
                    || ProdInfoChangeTypeEnum.BASEDATA.getVal().equals(infoType))) {
                // srcdata is read as text, so a basedata field is set from its id as a string,
                // e.g. "42".
                prod.set(entry.getString("fieldname"), entry.getString("srcdata"));
            }
        }
    }

    private Object displayValue(PropertyInfoVO propertyInfoVO) {
        Object value = propertyInfoVO.getPropValue();
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("name");
        }
        return value;
    }

    private long baseDataId(Object value) {
        // A non-null value must be a DynamicObject or the cast throws ClassCastException; null
        // gives 0.
        return value == null ? 0L : ((DynamicObject) value).getLong("id");
    }
}
