/*
 * Static converters that turn nodes and arcs into json-lib objects for the client. A null label or
 * title becomes "". Parameters are copied into a nested object and styles into an array. An arc
 * refers to its endpoints only by ids taken from the repository, so getTail and getHead must
 * return non-null nodes.
 */
package com.vaadin.bpmn;

import com.vaadin.bpmn.entities.Arc;
import com.vaadin.bpmn.entities.Node;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class BpmnJSONHelper {
    public static JSONObject toJSON(Arc arc, BpmnRepository repository) {
        JSONObject jsonNode = new JSONObject();
        jsonNode.put("id", arc.getId());
        jsonNode.put("label", arc.getLabel() != null ? arc.getLabel() : "");
        JSONObject parametersJson = new JSONObject();
        for (Map.Entry<String, String> parametr : arc.getParametrs().entrySet()) {
            parametersJson.put(parametr.getKey(), parametr.getValue());
        }
        jsonNode.put("parameters", parametersJson);

        JSONArray jsonArray = new JSONArray();
        for (String style: arc.getStyles()) {
            jsonArray.add(style);
        }
        jsonNode.put("styles", jsonArray);
        jsonNode.put("fromId", repository.getTail(arc).getId());
        jsonNode.put("toId", repository.getHead(arc).getId());
        return jsonNode;
    }

    /**
     * For example, a node with id "n1", a null label and x 10 yields "id":"n1", "label":"",
     * "x":10, plus its parameters, its styles and the id of its node type.
     */
    public static JSONObject toJSON(Node node) {
        JSONObject jsonNode = new JSONObject();
        jsonNode.put("id", node.getId());
        jsonNode.put("label", node.getLabel() != null ? node.getLabel() : "");
        jsonNode.put("title", node.getTitle() != null ? node.getTitle() : "");
        jsonNode.put("x", node.getX());
        jsonNode.put("y", node.getY());

        JSONObject parametersJson = new JSONObject();
        for (Map.Entry<String, String> parameter : node.getParametrs().entrySet()) {
            parametersJson.put(parameter.getKey(), parameter.getValue());
        }
        jsonNode.put("parameters", parametersJson);

        JSONArray stylesJson = new JSONArray();
        for (String style : node.getStyles()) {
            stylesJson.add(style);
        }
        jsonNode.put("styles", stylesJson);

        jsonNode.put("nodeType", node.getNodeType().getId());
        return jsonNode;
    }
}
