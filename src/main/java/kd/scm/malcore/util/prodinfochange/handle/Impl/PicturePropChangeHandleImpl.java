/*
 * Handles picture fields in a product-info change. getFieldInfo reads a field's picture string
 * into a PropertyInfoVO tagged PICTURE. insertValueToDyn writes the old value under "old" plus the
 * property name and the new value under the property name on the change document. When the change
 * takes effect, changeEffectUpdateProd copies the new values of five fixed picture fields back
 * onto the product. A value stored by getFieldInfo is never null, because null is replaced with an
 * empty string.
 */
package kd.scm.malcore.util.prodinfochange.handle.Impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.malcore.util.prodinfochange.domain.PropertyInfoVO;
import kd.scm.malcore.util.prodinfochange.enums.ProdInfoChangeTypeEnum;
import kd.scm.malcore.util.prodinfochange.handle.CommonFieldChangeHandle;

/**
 * 图片类型的字段变更处理
 *
 */
public class PicturePropChangeHandleImpl extends CommonFieldChangeHandle {
    private static Log log = LogFactory.getLog(PicturePropChangeHandleImpl.class);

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
        // The cast requires the property to hold a String. A missing picture becomes "", so the
        // later toString().trim() in insertValueToDyn has a value to work on.
        String picture = (String) dataEntity.get(property);
        if (picture == null) {
            picture = "";
        }
        log.info("图片:" + propertyInfoVO.getKey() + "的url:" + picture);
        propertyInfoVO.setPropValue(picture);
        propertyInfoVO.setInfoType(ProdInfoChangeTypeEnum.PICTURE.getVal());
        // The map is keyed by the VO's key, so a second call with the same key replaces the first
        // entry.
        valueMap.put(propertyInfoVO.getKey(), propertyInfoVO);
    }

    /**
     * 含图片的字段值插入
     */
    @Override
    public void insertValueToDyn(PropertyInfoVO oldPropertyInfoVO, PropertyInfoVO newPropertyInfoVO,
                                 DynamicObject targetDynamicObject) {
        log.info("图片处理开始" + newPropertyInfoVO.getPropName());
        String oldPicture = oldPropertyInfoVO.getPropValue().toString().trim();
        String newPicture = newPropertyInfoVO.getPropValue().toString().trim();
        log.info("图片处理:V1:" + oldPicture + " ,v2:" + newPicture);
        // Both values are trimmed before this test, so a whitespace-only URL counts as blank. When
        // both sides are blank, nothing is written to the change document.
        if (StringUtils.isBlank(oldPicture) && StringUtils.isBlank(newPicture)) {
            return;
        }

        // The target must have a field named "old" plus the property name. The stored values are
        // the untrimmed originals, not the trimmed copies.
        targetDynamicObject.set("old" + oldPropertyInfoVO.getPropName(), oldPropertyInfoVO.getPropValue());
        targetDynamicObject.set(newPropertyInfoVO.getPropName(), newPropertyInfoVO.getPropValue());
    }

    /**
     * 变更生效时更新物料
     */
    @Override
    public void changeEffectUpdateProd(DynamicObject chgDyn, DynamicObject prod) {
        // The five field names must match the property names written by insertValueToDyn, with
        // "old" prefixes for their old copies.
        List<String> pictureList = Arrays.asList("thumbnail", "picture1", "picture2", "picture3", "picture4");
        for (String picture : pictureList) {
            String newValue = chgDyn.getString(picture);
            String oldValue = chgDyn.getString("old" + picture);
            // The double negation skips a field only when both sides are blank. If the old value
            // is set and the new one is blank, the blank is still copied, which clears that
            // picture on the product.
            if (!StringUtils.isNotBlank(oldValue) && !StringUtils.isNotBlank(newValue)) {
                continue;
            }
            prod.set(picture, newValue);
        }
    }
}
