// Stands in for the host platform: row operations on entries.
package kd.bos.entity.datamodel;

public interface IEntryOperate {
    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter);

    void deleteEntryData(String entryKey);

    void deleteEntryRows(String entryKey, int[] rowIndexs);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);
}
