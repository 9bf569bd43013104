/*
 * Describes one field of a comment's content: its id, module type, title, text value and a
 * required flag. It is a plain serializable holder.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;

public class ProdCommentContentDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String moduleType;
    private String commentTitle;
    private String value;
    /**
     * Boolean is a wrapper type and can be null, so unboxing getMustInput() into a boolean throws
     * NullPointerException while it is unset.
     */
    private Boolean isMustInput;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Because the accessors are named getMustInput and setMustInput, the bean property is
     * "mustInput", not "isMustInput".
     */
    public Boolean getMustInput() {
        return isMustInput;
    }

    public void setMustInput(Boolean mustInput) {
        isMustInput = mustInput;
    }
}
