/*
 * Holds the settings for finding matching goods: a list of EsFilterField filters, a sort string, a
 * result limit and flags for similar, same-kind, goods-monitor and auto-compare matching. It is a
 * plain serializable bean with no logic.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.scm.common.es.storage.EsFilterField;

public class GoodsSameRule implements Serializable {
  /**
   * Starts as an empty list, so the getter returns null only if null is passed to the setter.
   */
  private List<EsFilterField> esFilterFields = new ArrayList<>();
  private String sort;
  /**
   * limitQty defaults to 0 when never set.
   */
  private int limitQty;
  private boolean isSimilar;
  private boolean isSamekind;
  private boolean isGoodsMonitor;
  private boolean isAutoCompare;

  /**
   * The boolean fields start with "is", so the accessors expose bean properties such as
   * "goodsMonitor" and "autoCompare".
   */
  public boolean isGoodsMonitor() {
    return isGoodsMonitor;
  }

  public void setGoodsMonitor(boolean goodsMonitor) {
    isGoodsMonitor = goodsMonitor;
  }

  public boolean isAutoCompare() {
    return isAutoCompare;
  }

  public void setAutoCompare(boolean autoCompare) {
    isAutoCompare = autoCompare;
  }

  public boolean isSimilar() {
    return isSimilar;
  }

  public void setSimilar(boolean similar) {
    isSimilar = similar;
  }

  public boolean isSamekind() {
    return isSamekind;
  }

  public void setSamekind(boolean samekind) {
    isSamekind = samekind;
  }

  public List<EsFilterField> getEsFilterFields() {
    return esFilterFields;
  }

  public void setEsFilterFields(List<EsFilterField> esFilterFields) {
    this.esFilterFields = esFilterFields;
  }

  public String getSort() {
    return sort;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public int getLimitQty() {
    return limitQty;
  }

  public void setLimitQty(int limitQty) {
    this.limitQty = limitQty;
  }

  /**
   * The text includes the filters, sort, limit and the similar and same-kind flags, but not
   * isGoodsMonitor or isAutoCompare.
   */
  @Override
  public String toString() {
    return "GoodsSameRule{" +
        "esFilterFields=" + esFilterFields +
        ", sort='" + sort + '\'' +
        ", limitQty=" + limitQty +
        ", isSimilar=" + isSimilar +
        ", isSamekind=" + isSamekind +
        '}';
  }
}
