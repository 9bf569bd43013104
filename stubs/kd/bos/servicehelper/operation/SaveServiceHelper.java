// Stands in for the host platform: saves records into the in-memory store, giving ids to new ones.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
    /** Host side: seeds the store. */
    public static void save(DynamicObject... dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryStore.save(dataEntity);
        }
    }

    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        save(dataEntities);
        return new OperationResult();
    }
}
