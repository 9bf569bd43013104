/*
 * Holds one price tier: the constructor alone sets the lower and upper quantity, the tier price
 * and the currency id, and getters read them back. It is serializable, and e.g. (10, 0, 1.2)
 * prices 10 or more units at 1.2.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 阶梯价：起始数量、截止数量（0 表示不设上限）、阶梯单价和币别
 */
public class LadderPriceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal qtyfrom;
    private BigDecimal qtyto;
    private BigDecimal ladprice;
    private long currencyId;

    public LadderPriceInfo(BigDecimal qtyfrom, BigDecimal qtyto, BigDecimal ladprice, long currencyId) {
        this.qtyfrom = qtyfrom;
        this.qtyto = qtyto;
        this.ladprice = ladprice;
        this.currencyId = currencyId;
    }

    public BigDecimal getQtyfrom() {
        return qtyfrom;
    }

    public BigDecimal getQtyto() {
        return qtyto;
    }

    public BigDecimal getLadprice() {
        return ladprice;
    }

    public long getCurrencyId() {
        return currencyId;
    }
}
