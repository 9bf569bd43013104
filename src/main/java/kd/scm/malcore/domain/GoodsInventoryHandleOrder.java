/*
 * Carries one bill for inventory handling: its bill number, operation name, the name of the entity
 * it acts on, its audit time and its list of SKU details. Fields are read and written directly,
 * with no checks.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GoodsInventoryHandleOrder implements Serializable {
	/**
	 * The fixed serialVersionUID keeps earlier serialized forms readable as long as it is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 单据编码
	 */
	private String billNo;

	/**
	 * 单据类型
	 */
	private String operationName;

	/**
	 * 操作对象名称
	 */
	private String entityName;

	/**
	 * 订单审核时间
	 */
	private Date auditDate;

	/**
	 * 对象明细信息
	 */
	private List<GoodsInventoryHandleSku> skuList;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes this order's SKUs.
	 */
	public List<GoodsInventoryHandleSku> getSkuList() {
		return skuList;
	}

	public void setSkuList(List<GoodsInventoryHandleSku> skuList) {
		this.skuList = skuList;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * The Date instance is stored and returned as is, so changing it outside also changes this
	 * order.
	 */
	public Date getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(Date auditDate) {
		this.auditDate = auditDate;
	}
}
