// Stands in for the host platform: the outcome of an operation; the stand-in has no validators, so it succeeds.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return "";
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
