/*
 * Maps the bill status SAVE to the stored code "A", which getVal returns.
 */
package kd.scm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    /**
     * 暂存
     */
    SAVE("A");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
