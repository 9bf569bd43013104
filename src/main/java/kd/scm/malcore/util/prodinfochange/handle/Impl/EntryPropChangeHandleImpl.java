/*
 * Tags entry-type fields for change detection: getFieldInfo stores the property's value under its
 * key with info type "4", where the base class chooses between "1" and "2".
 */
package kd.scm.malcore.util.prodinfochange.handle.Impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.scm.malcore.util.prodinfochange.domain.PropertyInfoVO;
import kd.scm.malcore.util.prodinfochange.enums.ProdInfoChangeTypeEnum;
import kd.scm.malcore.util.prodinfochange.handle.CommonFieldChangeHandle;

/**
 * 分录类型的字段变更处理
 */
public class EntryPropChangeHandleImpl extends CommonFieldChangeHandle {

    @Override
    public void getFieldInfo(Map<String, PropertyInfoVO> valueMap, DynamicObject dataEntity,
                             IDataEntityProperty property, PropertyInfoVO propertyInfoVO) {
        propertyInfoVO.setPropValue(dataEntity.get(property));
        // With type "4", the inherited changeEffectUpdateProd skips these rows, because it applies
        // only types "1" and "2".
        propertyInfoVO.setInfoType(ProdInfoChangeTypeEnum.ENTRY.getVal());
        valueMap.put(propertyInfoVO.getKey(), propertyInfoVO);
    }
}
