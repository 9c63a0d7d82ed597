/*
 * Describes one user with a name, an optional style string and a line size, filled from a JSON
 * object in which only the name is required. Equality compares all three fields by value.
 */
package com.vaadin.bpmn.client.entities;

import com.google.gwt.json.client.JSONObject;

public class BpmnUserProxy {

    protected String name;
    protected String style;
    /**
     * This default of 160 stays in place whenever the JSON has no "lineSize" key.
     */
    protected Integer lineSize = 160;

    public BpmnUserProxy(String name) {
        this.name = name;
    }

    public Integer getLineSize() {
        return lineSize;
    }

    public void setLineSize(Integer lineSize) {
        this.lineSize = lineSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Optional keys are applied only when present, so an absent "style" stays null and an absent
     * "lineSize" keeps the default. The line size arrives as a double and intValue truncates
     * toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
     */
    public static BpmnUserProxy fromJson(JSONObject jsonObject) {
        String name = jsonObject.get("name").isString().stringValue();
        BpmnUserProxy user = new BpmnUserProxy(name);
        if (jsonObject.containsKey("style"))
            user.setStyle(jsonObject.get("style").isString().stringValue());
        if (jsonObject.containsKey("lineSize"))
            user.setLineSize(Double.valueOf(
                    jsonObject.get("lineSize").isNumber().doubleValue())
                    .intValue());
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BpmnUserProxy))
            return false;
        BpmnUserProxy bpmnUserProxy = (BpmnUserProxy) o;
        // Strings and the Integer lineSize are compared by value; style and lineSize may be null.
        if (!name.equals(bpmnUserProxy.name)
                || !(style == null ? bpmnUserProxy.style == null : style.equals(bpmnUserProxy.style))
                || !(lineSize == null ? bpmnUserProxy.lineSize == null
                        : lineSize.equals(bpmnUserProxy.lineSize)))
            return false;

        return true;
    }
}
