/*
 * Holds shared string keys for goods data, covering brand, category, central purchase type,
 * supplier, price, tax, attributes, unit, materiel, currency and sales fields. Code that reads or
 * writes goods data uses these constants, so a field name is spelled in one place.
 */
package kd.scm.malcore.constant;

public class EsGoodsConstant {
    public static final String BRAND_ID = "brandid";
    public static final String BRAND_NAME = "brandname";
    public static final String BRAND_NUMBER = "brandnumber";
    public static final String CENTRAL_PURTYPE = "centralpurtype";
    /**
     * This key keeps an underscore ("centralpurtype_name"), unlike the joined form of keys such as
     * "brandname". A key typed by hand must match this exact form.
     */
    public static final String CENTRAL_PURTYPE_NAME = "centralpurtype_name";
    public static final String CLASS_ID = "classid";
    public static final String CLASS_LONGNUMBER = "classlongnumber";
    public static final String CLASS_NAME = "classname";
    public static final String CLASS_NUMBER = "classnumber";
    public static final String THUMBNAIL = "thumbnail";
    public static final String MODEL = "model";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    /**
     * "orgids" is plural and suggests a value that can hold several org ids, unlike the single-id
     * keys.
     */
    public static final String ORG_IDS = "orgids";
    public static final String PRICE = "price";
    public static final String PROTOCOL_ID = "protocolid";
    public static final String SOURCE = "source";
    public static final String SOURCE_NAME = "sourcename";
    public static final String SUPPLIER_ID = "supplierid";
    public static final String SUPPLIER_NAME = "suppliername";
    public static final String TAXRATE = "taxrate";
    public static final String ATTRS = "attrs";
    /**
     * These four attribute keys are camelCase, unlike the all-lowercase keys around them. String
     * matching is case-sensitive, so "attrid" would not match "attrId".
     */
    public static final String ATTR_ID = "attrId";
    public static final String ATTR_VALUE_ID = "attrValueId";
    public static final String ATTR_NAME = "attrName";
    public static final String ATTR_VALUE_NAME = "attrValueName";
    public static final String GOODS_ID = "goodsid";
    public static final String IS_GOOD_VISIBLE = "isgoodvisible";
    public static final String MODIFYTIME = "modifytime";
    public static final String MALLSTATUS = "mallstatus";
    /**
     * The unit keys follow the same id-plus-name pairing as brand, class, supplier and materiel,
     * where the id and the display name are stored under separate keys.
     */
    public static final String UNIT_ID = "unitid";
    public static final String UNIT_NAME = "unitname";
    public static final String MIN_ORDER_QTY = "minorderqty";
    public static final String LEADTIME = "leadtime";
    public static final String MATERIEL_ID = "materielid";
    public static final String MATERIEL_NUMBER = "materielnumber";
    public static final String MATERIEL_NAME = "materielname";
    public static final String BARCODE = "barcode";
    /**
     * The currency is stored only as an id, with no matching name key in this set.
     */
    public static final String CURR_ID = "currid";
    public static final String SALES = "sales";
}
