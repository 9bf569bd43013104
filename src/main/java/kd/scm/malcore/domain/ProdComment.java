/*
 * Summarizes the comments on a product. It holds the list of comment contents, a count per label
 * keyed by Long id, and totals for comments, comments with pictures, follow-up comments, and
 * positive, moderate and negative comments. Each count is set on its own, and nothing makes the
 * positive, moderate and negative counts add up to commentQty.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ProdComment implements Serializable{
    /**
     * The fixed serialVersionUID keeps the serialized form stable while it is unchanged.
     */
    private static final long serialVersionUID = 1L;

    // 评论集
    private List<ProdCommentContent> prodCommentContentList;

    // 评论标签统计
    private Map<Long, Integer> labelsQty;

    // 评论数量
    private int commentQty;

    // 图片包含数量
    private int pictureQty;

    // 追评数量
    private int followQty;

    // 好评数量
    private int positiveQty;

    // 中评数量
    private int moderateQty;

    // 差评数量
    private int negativeQty;

    /**
     * Returns null until set, and otherwise the list instance that was passed in.
     */
    public List<ProdCommentContent> getProdCommentContentList() {
        return prodCommentContentList;
    }

    public void setProdCommentContentList(List<ProdCommentContent> prodCommentContentList) {
        this.prodCommentContentList = prodCommentContentList;
    }

    /**
     * Maps each label id to its count, for example 3 comments with one label and 1 with another.
     * The map is stored by reference.
     */
    public Map<Long, Integer> getLabelsQty() {
        return labelsQty;
    }

    public void setLabelsQty(Map<Long, Integer> labelsQty) {
        this.labelsQty = labelsQty;
    }

    /**
     * Every count is a primitive int, so an unset count reads as 0.
     */
    public int getCommentQty() {
        return commentQty;
    }

    public void setCommentQty(int commentQty) {
        this.commentQty = commentQty;
    }

    public int getPictureQty() {
        return pictureQty;
    }

    public void setPictureQty(int pictureQty) {
        this.pictureQty = pictureQty;
    }

    public int getFollowQty() {
        return followQty;
    }

    public void setFollowQty(int followQty) {
        this.followQty = followQty;
    }

    public int getPositiveQty() {
        return positiveQty;
    }

    public void setPositiveQty(int positiveQty) {
        this.positiveQty = positiveQty;
    }

    public int getModerateQty() {
        return moderateQty;
    }

    public void setModerateQty(int moderateQty) {
        this.moderateQty = moderateQty;
    }

    public int getNegativeQty() {
        return negativeQty;
    }

    public void setNegativeQty(int negativeQty) {
        this.negativeQty = negativeQty;
    }
}
