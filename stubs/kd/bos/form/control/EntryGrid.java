// Stands in for the host platform: the grid of an entry; selecting rows also sets the entry's current row.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IEntryOperate;

public class EntryGrid extends Control {
    private final IEntryOperate model;
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IEntryOperate model) {
        super(key);
        this.model = model;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Host side: a user selects rows. */
    public void selectRows(int... rows) {
        selectRows = rows;
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(getKey(), rows[0]);
        }
    }
}
