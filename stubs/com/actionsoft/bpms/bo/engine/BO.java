// Stand-in for the platform's BO: a map of field name to value, with its design.
package com.actionsoft.bpms.bo.engine;

import com.actionsoft.bpms.bo.design.model.BOModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class BO {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private BOModel model;

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public void setAll(Map<String, Object> map) {
        values.putAll(map);
    }

    public Map<String, Object> asMap() {
        return values;
    }

    public void setId(String id) {
        set("ID", id);
    }

    public String getId() {
        return Objects.toString(values.get("ID"), null);
    }

    public void setBindId(String bindId) {
        set("BINDID", bindId);
    }

    public void setModel(BOModel model) {
        this.model = model;
    }

    public BOModel getModel() {
        return model;
    }
}
