/*
 * Fills a newly created bill with one row per entry of a purchase plan. It reads a "purplanId"
 * custom parameter from the form's show parameters and queries the org id of every entry of that
 * "pmm_purchaseplan" record. It then writes those org ids into the "entryentity" grid and
 * refreshes the grid on screen.
 */
package kd.scm.common.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PmmPurchaseOrgShowEdit extends AbstractBillPlugIn {
	@Override
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		initData();
	}

	private void initData(){
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String,Object> customParams = formShowParameter.getCustomParams();
		Object purplanId = customParams.get("purplanId");
		// The id arrives as an untyped custom parameter, so it is turned into a string and parsed.
		// If the parameter is absent, String.valueOf gives "null" and parseLong throws
		// NumberFormatException.
		QFilter filter = new QFilter("id","=", Long.parseLong(String.valueOf(purplanId)));
		String selectors = "entryentity.org.id";
		DynamicObjectCollection pmmPurchaseplans = QueryServiceHelper.query("pmm_purchaseplan",selectors,filter.toArray());

		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		TableValueSetter vs = new TableValueSetter();
		int rowCount = 0;
		for(DynamicObject row : pmmPurchaseplans){

			// Selecting an entry-level field returns one flat row per plan entry. rowCount turns
			// those into grid indexes 0, 1, 2 and so on, so a plan with three entries yields three
			// new rows.
			vs.set("org_id", row.getLong("entryentity.org.id"),rowCount);
			rowCount++;
		}

		// The rows are created in one batch call between beginInit and endInit, and updateView
		// afterwards pushes the new rows to the client.
		model.beginInit();
		model.batchCreateNewEntryRow("entryentity", vs);
		model.endInit();

		getView().updateView("entryentity");
	}
}
