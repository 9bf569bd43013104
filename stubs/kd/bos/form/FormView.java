// Stands in for the host platform: an open form built from its metadata, and the host's actions on it.
package kd.bos.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCacheValues = new HashMap<>();
    private final Map<String, Boolean> enables = new HashMap<>();
    private final Map<String, Boolean> visibles = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> confirmations = new ArrayList<>();
    private final Deque<ConfirmCallBackListener> pendingConfirms = new ArrayDeque<>();
    private final List<FormShowParameter> childForms = new ArrayList<>();
    private final String pageId = UUID.randomUUID().toString();
    private Object returnedData;
    private boolean closed;
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return pageCacheValues.get(key);
        }

        @Override
        public void put(String key, String value) {
            pageCacheValues.put(key, value);
        }

        @Override
        public void remove(String key) {
            pageCacheValues.remove(key);
        }
    };

    private FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(formShowParameter.getFormId());
        this.model = new AbstractFormDataModel(type, plugins) {
        };
        addFieldControls(type);
    }

    /**
     * Host side: opens a form by id. The form's plug-in is attached and hears registerListener,
     * afterCreateNewData and afterBindData.
     */
    public static FormView open(String formId, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(customParams);
        FormView view = new FormView(parameter);
        JsonNode schema = EntityMetadataCache.getSchema(formId);
        Iterator<Map.Entry<String, JsonNode>> controls = schema.path("controls").fields();
        while (controls.hasNext()) {
            Map.Entry<String, JsonNode> control = controls.next();
            String key = control.getKey();
            String kind = control.getValue().asText();
            view.controls.put(key, "TreeView".equals(kind) ? new TreeView(key)
                    : "Search".equals(kind) ? new Search(key) : new Button(key));
        }
        try {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(schema.get("plugin").asText()).newInstance();
            plugin.setView(view);
            view.plugins.add(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventObject event = new EventObject(view);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.registerListener(event);
        }
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.afterCreateNewData(event);
        }
        view.updateView();
        return view;
    }

    private void addFieldControls(DynamicObjectType type) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                controls.put(property.getName(), new EntryGrid(property.getName(), model));
                addFieldControls(((EntryProp) property).getItemType());
            } else if (property instanceof BasedataProp) {
                controls.put(property.getName(), new BasedataEdit((BasedataProp) property));
            }
        }
    }

    /**
     * Host side: runs an operation. Unless a plug-in cancels it, newentry adds a row to entryentity
     * and deleteentry deletes its selected rows. Answers whether it ran.
     */
    public boolean invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operateKey) {
        });
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return false;
        }
        if ("newentry".equals(operateKey)) {
            model.createNewEntryRow("entryentity");
        } else if ("deleteentry".equals(operateKey)) {
            int[] rows = ((EntryGrid) controls.get("entryentity")).getSelectRows();
            if (rows.length > 0) {
                model.deleteEntryRows("entryentity", rows);
            }
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(before.getSource(), operateKey));
        }
        return true;
    }

    /** Host side: a user answers the last confirmation shown. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirms.pop();
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    /** Host side: the last child form shown closes, returning the data. */
    public void closeChildForm(Object returnData) {
        FormShowParameter child = childForms.remove(childForms.size() - 1);
        CloseCallBack callBack = child.getCloseCallBack();
        for (AbstractFormPlugin plugin : plugins) {
            if (callBack != null && plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(new ClosedCallBackEvent(child, callBack.getActionId(), returnData));
            }
        }
    }

    /** The state of a key on a row, else of the key, else enabled. */
    public boolean isEnabled(String key, int rowIndex) {
        Boolean enable = enables.get(key + "#" + rowIndex);
        return enable != null ? enable : isEnabled(key);
    }

    public boolean isEnabled(String key) {
        return enables.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isVisible(String key) {
        return visibles.getOrDefault(key, Boolean.TRUE);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getConfirmations() {
        return confirmations;
    }

    /** The child forms shown and not yet closed. */
    public List<FormShowParameter> getChildForms() {
        return childForms;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        // Only IPageCache is served in this stub and every other service type gives null, unlike
        // the platform view, which also supplies other services.
        return type == IPageCache.class ? (T) pageCache : null;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enables.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enables.put(key + "#" + rowIndex, enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibles.put(key, visible);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        // Notifications, messages and confirmations are only recorded in lists in this stub, for
        // the host side to read, unlike the platform view, which shows them to the user on the
        // client.
        notifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(message + "\n" + detail);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener listener) {
        confirmations.add(message);
        pendingConfirms.push(listener);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The child form is only recorded in this stub, so no form opens and none of its plug-ins
        // run until closeChildForm is called, unlike the platform view, which opens the form.
        childForms.add(parameter);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        returnedData = returnData;
    }

    @Override
    public void close() {
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(new BeforeClosedEvent(this));
        }
        closed = true;
    }

    /** Re-binds the form: fires afterBindData on its plug-ins. */
    @Override
    public void updateView() {
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(event);
        }
    }

    /**
     * Empty body in this stub, so refreshing a single control does nothing here, unlike the
     * platform view, which refreshes that control's value on the client.
     */
    @Override
    public void updateView(String key) {
    }
}
