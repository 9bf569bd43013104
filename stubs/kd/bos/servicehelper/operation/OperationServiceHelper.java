// Stands in for the host platform: runs an operation; no operation plug-ins exist here, so each one saves.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber,
            DynamicObject[] dataEntities, OperateOption option) {
        return SaveServiceHelper.saveOperate(operationKey, entityNumber, dataEntities, option);
    }
}
