/*
 * Converts a value to BigDecimal: a BigDecimal is returned unchanged, and anything else is parsed
 * from its toString, e.g. Double 1.5 becomes 1.5.
 */
package kd.scm.common.util;

import java.math.BigDecimal;

public class CommonUtil {
    /**
     * A null value reads as zero.
     */
    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }
}
