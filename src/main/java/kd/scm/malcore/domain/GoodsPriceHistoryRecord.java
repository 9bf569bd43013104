/*
 * Holds one price-change entry for a goods item. It links goods, protocol entry, protocol and
 * goods pool by long id, and refers to the source bill by type, number and a String id. It also
 * carries the latest price, tax-inclusive price, tax-exclusive price, tax rate, previous price,
 * the adjustment org, date and note, the currency, and creator and auditor stamps. Every long
 * field defaults to 0, whether through an explicit 0L or Java's default, while BigDecimal, Date
 * and String fields stay null until set. Accessors only store and return values; no price is
 * derived from another.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 商品价格历史记录
 **/

public class GoodsPriceHistoryRecord implements Serializable{

    // 商品ID
    private long goodsId=0L;

    // 协议分录ID
    private long protocolEntryId=0L;

    // 采购协议ID
    private long protocolId=0L;

    // 源单类型
    private String srcBillType;
    
    // 源单号
    private String srcBillNo;
    
    // 源单ID
    private String srcBillId;

    // 最新单价
    private BigDecimal laestPrice;

    // 商品池ID
    private long goodsPoolId = 0L;

    // 是否价格梯度
    private boolean isLadPrice;

    // 调价组织
    private long auditorg=0L;
    
    // 调价日期
    private Date adjustdate;

    // 调价备注
    private String note;

    // 币别
    private long curr=0L;

    // 名称
    private String name;

    // 编号
    private String number;

    // 含税价格
    private BigDecimal taxprice;

    // 税率id
    private long taxrateid = 0L;

    // 税率
    private BigDecimal taxrate;

    // 不含税价格
    private BigDecimal price;

    /**
     * origin has no default and no checks, so readers must handle null.
     */
    private String origin;

    // 创建人
    private long creatorId;

    // 创建时间
    private Date createDate;

    // 审核人
    private long auditorId;

    // 变更前最新价格
    private BigDecimal lastPrice;

    /**
     * auditDate goes with auditorId, just as createDate goes with creatorId. Both Date fields are
     * stored and returned as the same instance.
     */
    private Date auditDate;

    /**
     * creatorId and auditorId have no initializer but still default to 0 as primitive longs, like
     * the fields given 0L explicitly.
     */
    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public long getAuditorId() {
        return auditorId;
    }

    public void setAuditorId(long auditorId) {
        this.auditorId = auditorId;
    }

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    /**
     * lastPrice holds the price before the change, while laestPrice holds the latest price.
     * Swapping these two accessors would swap the before and after values.
     */
    public BigDecimal getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(BigDecimal lastPrice) {
        this.lastPrice = lastPrice;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * taxprice and price are set independently. Setting a new tax rate does not recompute either
     * one, so callers must keep them consistent.
     */
    public BigDecimal getTaxprice() {
        return taxprice;
    }

    public void setTaxprice(BigDecimal taxprice) {
        this.taxprice = taxprice;
    }

    /**
     * taxrateid identifies the tax rate record, while taxrate holds its value; neither setter
     * updates the other.
     */
    public long getTaxrateid() {
        return taxrateid;
    }

    public void setTaxrateid(long taxrateid) {
        this.taxrateid = taxrateid;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getCurr() {
        return curr;
    }

    public void setCurr(long curr) {
        this.curr = curr;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    /**
     * auditorg holds the org that made the price adjustment, per its field comment, and is 0 until
     * set.
     */
    public long getAuditorg() {
        return auditorg;
    }

    public void setAuditorg(long auditorg) {
        this.auditorg = auditorg;
    }

    public Date getAdjustdate() {
        return adjustdate;
    }

    public void setAdjustdate(Date adjustdate) {
        this.adjustdate = adjustdate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * getLaestPrice and setLaestPrice keep the field's spelling, so a bean-style property read
     * uses the name "laestPrice".
     */
    public BigDecimal getLaestPrice() {
        return laestPrice;
    }

    public void setLaestPrice(BigDecimal laestPrice) {
        this.laestPrice = laestPrice;
    }

    public long getGoodsPoolId() {
        return goodsPoolId;
    }

    public void setGoodsPoolId(long goodsPoolId) {
        this.goodsPoolId = goodsPoolId;
    }

    /**
     * The boolean field is isLadPrice, but the accessors make the bean property "ladPrice", which
     * is the name bean-based tools use.
     */
    public boolean isLadPrice() {
        return isLadPrice;
    }

    public void setLadPrice(boolean ladPrice) {
        isLadPrice = ladPrice;
    }

    /**
     * goodsId of 0 is the unset default, since the field is initialized to 0L.
     */
    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

	/**
	 * srcBillId is a String, unlike the long ids above, so it can hold a source id that is not
	 * numeric.
	 */
	public String getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(String srcBillId) {
		this.srcBillId = srcBillId;
	}

}
