/*
 * Picks the change handler for a field, either from its metadata property or from a stored info
 * type code. Entry fields get EntryPropChangeHandleImpl, picture fields get
 * PicturePropChangeHandleImpl, and everything else gets the base CommonFieldChangeHandle. Each
 * call returns a new instance.
 */
package kd.scm.malcore.util.prodinfochange.factory;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PictureProp;
import kd.scm.malcore.util.prodinfochange.enums.ProdInfoChangeTypeEnum;
import kd.scm.malcore.util.prodinfochange.handle.CommonFieldChangeHandle;
import kd.scm.malcore.util.prodinfochange.handle.Impl.EntryPropChangeHandleImpl;
import kd.scm.malcore.util.prodinfochange.handle.Impl.PicturePropChangeHandleImpl;

/**
 * 按字段类型取变更处理器
 */
public class MalProdInfoChangeFactory {

    /**
     * EntryProp is tested before PictureProp; any other property type, basedata included, falls
     * through to the base handler.
     */
    public static CommonFieldChangeHandle getFieldChangeHandleByProperty(IDataEntityProperty property) {
        if (property instanceof EntryProp) {
            return new EntryPropChangeHandleImpl();
        }
        if (property instanceof PictureProp) {
            return new PicturePropChangeHandleImpl();
        }
        return new CommonFieldChangeHandle();
    }

    /**
     * "4" gives the entry handler and "3" the picture handler; "1", "2", null or any unknown code
     * gives the base handler, and equals on the constant keeps null from throwing.
     */
    public static CommonFieldChangeHandle getFieldChangeHandleByInfoType(String infoType) {
        if (ProdInfoChangeTypeEnum.ENTRY.getVal().equals(infoType)) {
            return new EntryPropChangeHandleImpl();
        }
        if (ProdInfoChangeTypeEnum.PICTURE.getVal().equals(infoType)) {
            return new PicturePropChangeHandleImpl();
        }
        return new CommonFieldChangeHandle();
    }
}
