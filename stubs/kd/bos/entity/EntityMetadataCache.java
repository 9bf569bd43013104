// Stands in for the host platform: reads the schemas in resources/metadata/<id>.json into types.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PictureProp;

public class EntityMetadataCache {
    private static final Map<String, JsonNode> SCHEMAS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    /** The schema as written: properties and defaults, a shared table, and for a form its plug-in and controls. */
    public static synchronized JsonNode getSchema(String id) {
        JsonNode schema = SCHEMAS.get(id);
        if (schema == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + id + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for " + id);
                }
                schema = new ObjectMapper().readTree(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            SCHEMAS.put(id, schema);
        }
        return schema;
    }

    public static synchronized DynamicObjectType getDataEntityType(String id) {
        DynamicObjectType type = TYPES.get(id);
        if (type == null) {
            type = new DynamicObjectType(id);
            buildProperties(type, getSchema(id).get("properties"), false);
            TYPES.put(id, type);
        }
        return type;
    }

    private static void buildProperties(DynamicObjectType type, JsonNode properties, boolean row) {
        if (properties.get("id") == null) {
            type.addProperty(new DynamicProperty("id", null, Long.class));
        }
        if (row && properties.get("seq") == null) {
            type.addProperty(new DynamicProperty("seq", null, Integer.class));
        }
        Iterator<Map.Entry<String, JsonNode>> fields = properties.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String name = field.getKey();
            JsonNode spec = field.getValue();
            String kind = spec.isTextual() ? spec.asText() : spec.path("type").asText();
            String caption = spec.hasNonNull("caption") ? spec.get("caption").asText() : null;
            switch (kind) {
                case "entry":
                    EntryType itemType = new EntryType(name);
                    buildProperties(itemType, spec.get("properties"), true);
                    type.addProperty(new EntryProp(name, caption, itemType));
                    break;
                case "basedata":
                    type.addProperty(new BasedataProp(name, caption, spec.get("ref").asText()));
                    break;
                case "picture":
                    type.addProperty(new PictureProp(name, caption));
                    break;
                default:
                    DynamicProperty property = new DynamicProperty(name, caption, javaType(kind));
                    if (spec.has("default")) {
                        property.setDefaultValue(spec.get("default").asText());
                    }
                    type.addProperty(property);
            }
        }
    }

    private static Class<?> javaType(String kind) {
        switch (kind) {
            case "text":
                return String.class;
            case "integer":
                return Integer.class;
            case "long":
                return Long.class;
            case "decimal":
                return BigDecimal.class;
            case "boolean":
                return Boolean.class;
            case "date":
                return Date.class;
            default:
                throw new IllegalArgumentException("unknown property type " + kind);
        }
    }
}
