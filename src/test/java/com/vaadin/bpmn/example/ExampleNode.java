/*
 * Holds a process step for the diagram through the Node interface. label, title, x and y are plain
 * fields that the example and the tests change directly, without any listener being called.
 */
package com.vaadin.bpmn.example;

import com.vaadin.bpmn.client.NodeType;
import com.vaadin.bpmn.entities.Node;
import com.vaadin.bpmn.listeners.NodeChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The example's node: a step of the process, placed by its centre. */
public class ExampleNode implements Node {
    final String id;
    final NodeType type;
    String label;
    String title;
    int x;
    int y;
    final List<String> styles = new ArrayList<>();
    final Map<String, String> parameters = new HashMap<>();
    /**
     * Kept so the diagram can set it and read it back; nothing in this class calls it.
     */
    private NodeChangedListener listener;

    public ExampleNode(String id, NodeType type, String label, int x, int y) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.x = x;
        this.y = y;
    }

    @Override public String getId() { return id; }
    @Override public String getLabel() { return label; }
    /**
     * A fresh empty map on each call, so no properties are ever kept.
     */
    @Override public Map<String, Object> getProperties() { return new HashMap<>(); }
    @Override public List<String> getStyles() { return styles; }
    @Override public Map<String, String> getParametrs() { return parameters; }
    @Override public NodeChangedListener getNodeChangedListener() { return listener; }
    @Override public void setNodeChangedListener(NodeChangedListener listener) { this.listener = listener; }
    @Override public NodeType getNodeType() { return type; }
    /**
     * No role: getRole always returns null.
     */
    @Override public Object getRole() { return null; }
    @Override public String getTitle() { return title; }
    /**
     * x and y give the node's centre on the canvas, in px, as the browser test's centre check
     * expects.
     */
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public void setX(int x) { this.x = x; }
    @Override public void setY(int y) { this.y = y; }
}
