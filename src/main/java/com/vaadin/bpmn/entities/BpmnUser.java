/*
 * Carries a lane user's name, optional style and optional line size, and turns them into a JSON
 * object for the client.
 */
package com.vaadin.bpmn.entities;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * A user of a role: one lane of the diagram. The client reads its JSON with
 * BpmnUserProxy.fromJson, so "style" (a CSS class for the lane) and "lineSize" (the lane's height
 * in px) are sent only where set, and the client's defaults apply otherwise.
 */
public class BpmnUser implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected String style;
    protected Integer lineSize;

    public BpmnUser(String name, String style, Integer lineSize) {
        this.name = name;
        this.style = style;
        this.lineSize = lineSize;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("name", name);
        // A missing style or lineSize leaves its key out rather than writing null. For example,
        // Boris with both null gives {"name":"Boris"}.
        if (style != null) {
            json.put("style", style);
        }
        if (lineSize != null) {
            json.put("lineSize", lineSize);
        }
        return json;
    }
}
