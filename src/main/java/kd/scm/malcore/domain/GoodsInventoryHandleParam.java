/*
 * Wraps a list of inventory-handling orders so that the whole batch travels as one serializable
 * parameter.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.List;

public class GoodsInventoryHandleParam implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 商品库存处理信息
	 */
	List<GoodsInventoryHandleOrder> goodsInventoryHandleOrderList;

	/**
	 * The field has no initializer, so this returns null until a list is set.
	 */
	public List<GoodsInventoryHandleOrder> getGoodsInventoryHandleOrderList() {
		return goodsInventoryHandleOrderList;
	}

	public void setGoodsInventoryHandleOrderList(List<GoodsInventoryHandleOrder> goodsInventoryHandleOrderList) {
		this.goodsInventoryHandleOrderList = goodsInventoryHandleOrderList;
	}
}
