// Stands in for the host platform: what a plug-in may do with its form's view.
package kd.bos.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    AbstractFormDataModel getModel();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    String getPageId();

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object returnData);

    void close();

    void updateView();

    void updateView(String key);
}
