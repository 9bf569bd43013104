/*
 * Defines the product comment types, each pairing a localized display name with a one-character
 * code, from "A" to "F" plus "0" for UNKNOWN. The constructor stores the name loaded when the
 * class is initialized, and toString uses that stored name. getName instead looks the name up
 * again through getEnumName on every call. fromVal maps a code back to a constant, and getEnumKey
 * maps a code to a constant's identifier as plain text.
 */
package kd.scm.malcore.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 评价类型
 */
public enum ProdCommentTypeEnum {

    STARS(getStars(), "A"),
    SCORE(getScore(), "B"),
    TEXT(getText(), "C"),
    LABEL(getLabel(), "D"),
    PICTURE(getPicture(), "E"),
    LEVEL(getLevel(), "F"),
    UNKNOWN(getUnknown(), "0");

    /**
     * Display name loaded once, when the enum class is initialized; only toString reads it.
     */
    private String name;
    /**
     * One-character code that fromVal and both switch lookups match against.
     */
    private String val;

    /**
     * 星级打分
     *
     * @return
     */
    private static String getStars() {
        return ResManager.loadKDString("星级打分", "ProdCommentTypeEnum_0", "scm-malcore-common",new Object[0]);
    }

    /**
     * 数值打分
     *
     * @return
     */
    private static String getScore() {
        return ResManager.loadKDString("数值打分", "ProdCommentTypeEnum_1", "scm-malcore-common",new Object[0]);
    }

    /**
     * 文本框
     *
     * @return
     */
    private static String getText() {
        return ResManager.loadKDString("文本框", "ProdCommentTypeEnum_2", "scm-malcore-common",new Object[0]);
    }

    /**
     * 标签
     *
     * @return
     */
    private static String getLabel() {
        return ResManager.loadKDString("标签", "ProdCommentTypeEnum_3", "scm-malcore-common",new Object[0]);
    }

    /**
     * 附件数量
     *
     * @return
     */
    private static String getPicture() {
        return ResManager.loadKDString("附件数量", "ProdCommentTypeEnum_4", "scm-malcore-common",new Object[0]);
    }

    /**
     * 评价等级
     *
     * @return
     */
    private static String getLevel() {
        return ResManager.loadKDString("评价等级", "ProdCommentTypeEnum_5", "scm-malcore-common",new Object[0]);
    }

    /**
     * 未知
     *
     * @return
     */
    private static String getUnknown() {
        return ResManager.loadKDString("未知", "MallStatusEnum_6", "scm-malcore-common",new Object[0]);
    }

    private ProdCommentTypeEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    /**
     * Loads the localized name for the code again rather than returning the stored field; a code
     * that no case matches yields an empty string.
     */
    private String getEnumName(String val) {
        String name = "";
        switch (val) {
            case "A":
                name = getStars();
                break;
            case "B":
                name = getScore();
                break;
            case "C":
                name = getText();
                break;
            case "D":
                name = getLabel();
                break;
            case "E":
                name = getPicture();
                break;
            case "F":
                name = getLevel();
                break;
            case "0":
                name = getUnknown();
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Returns the constant's identifier as text for codes A to F, so "E" gives "PICTURE". Both "0"
     * and any unmatched code give an empty string, and a null code throws from the string switch.
     */
    public static String getEnumKey(String val) {
        String name = "";
        switch (val) {
            case "A":
                name = "STARS";
                break;
            case "B":
                name = "SCORE";
                break;
            case "C":
                name = "TEXT";
                break;
            case "D":
                name = "LABEL";
                break;
            case "E":
                name = "PICTURE";
                break;
            case "F":
                name = "LEVEL";
                break;
            case "0":
                name = "";
                break;
            default:
                break;
        }
        return name;
    }

    public String getName() {
        // Resolves the name through the code on each call, so the result does not depend on the
        // value stored in the name field.
        return getEnumName(this.val);
    }

    public String getVal() {
        return this.val;
    }

    @Override
    public String toString() {
        // Uses the name stored at construction rather than reloading it as getName does.
        return this.name + ":" + this.val;
    }

    /**
     * Scans every constant and compares codes; val must be non-null because equals is called on
     * it. Any code without a match, for example "Z", falls back to UNKNOWN.
     */
    public static ProdCommentTypeEnum fromVal(String val) {
        ProdCommentTypeEnum[] allTypes = values();

        for (ProdCommentTypeEnum status : allTypes) {
            if (val.equals(status.getVal())) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
