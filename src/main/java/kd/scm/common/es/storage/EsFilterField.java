/*
 * A serializable class with no fields besides its serialVersionUID.
 */
package kd.scm.common.es.storage;

import java.io.Serializable;

public class EsFilterField implements Serializable {
    private static final long serialVersionUID = 1L;
}
