/*
 * Records one goods item's comparison-monitoring result: the goods number, id, pool id, source and
 * the log of each monitoring rule applied. It is a plain serializable holder with no logic.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.List;

/**
 * @description 比价日志
 */
public class GoodsMonitorLog implements Serializable {

    /**
     * The explicit serialVersionUID fixes the serialized form's identity across rebuilds while it
     * stays the same.
     */
    private static final long serialVersionUID = -8944178560812294213L;
    private String goodsNum;
    private long goodsId;//商品id
    private long goodsPoolId;//商品池id
    private String source;
    //监控规则信息
    private List<GoodsMonitorRuleLog> goodsMonitorRuleLogs;

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    /**
     * goodsId and goodsPoolId are primitive longs that default to 0, so an unset id cannot be told
     * apart from an id of 0.
     */
    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getGoodsPoolId() {
        return goodsPoolId;
    }

    public void setGoodsPoolId(long goodsPoolId) {
        this.goodsPoolId = goodsPoolId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns null until set, and otherwise the same list instance that was passed in.
     */
    public List<GoodsMonitorRuleLog> getGoodsMonitorRuleLogs() {
        return goodsMonitorRuleLogs;
    }

    public void setGoodsMonitorRuleLogs(List<GoodsMonitorRuleLog> goodsMonitorRuleLogs) {
        this.goodsMonitorRuleLogs = goodsMonitorRuleLogs;
    }
}
