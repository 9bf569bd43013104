/*
 * A serializable class with no fields besides its serialVersionUID.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;

public class GoodsInventoryHandleSku implements Serializable {
    private static final long serialVersionUID = 1L;
}
