/*
 * Holds one node's server values, and every setter except those for width, height and controller
 * reports a real change to the controller's onUpdateInModel. changed compares old and new with
 * equals, where null equals only null, so setting the same value again reports nothing. The report
 * is made before the field is written.
 */
package com.vaadin.bpmn.client;

import com.vaadin.bpmn.client.presenters.AbstractNodePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's model of one node. A setter that changes a value from the server tells the
 * controller, which redraws the node at its next reRender. Width and height are what the
 * presenter measured, so setting them tells nobody.
 */
public class NodeProxy {
    protected final String id;
    protected NodeType nodeType;
    protected AbstractNodePresenter<?> controller;
    protected List<String> styles = new ArrayList<String>();
    protected String content;
    protected String title;
    protected Map<String, String> parameters = new HashMap<String, String>();
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public NodeProxy(String id) {
        this.id = id;
    }

    /**
     * Ints arrive boxed, so Integer.equals compares values: setX(100) on x 100 reports nothing,
     * and setX(120) reports once. Lists and maps compare by contents, so a new list holding the
     * same styles reports nothing. Without a controller, nothing is reported.
     */
    protected void changed(Object oldValue, Object newValue) {
        boolean same = oldValue == null ? newValue == null : oldValue.equals(newValue);
        if (!same && controller != null) {
            controller.onUpdateInModel();
        }
    }

    public String getId() {
        return id;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        changed(this.nodeType, nodeType);
        this.nodeType = nodeType;
    }

    public AbstractNodePresenter<?> getController() {
        return controller;
    }

    /**
     * Set with no check; until it is set, changes are stored but reported to no one.
     */
    public void setController(AbstractNodePresenter<?> controller) {
        this.controller = controller;
    }

    /**
     * Returns the live list, so changing it in place bypasses changed and tells the controller
     * nothing.
     */
    public List<String> getStyles() {
        return styles;
    }

    public void setStyles(List<String> styles) {
        changed(this.styles, styles);
        this.styles = styles;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        changed(this.content, content);
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        changed(this.title, title);
        this.title = title;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        changed(this.parameters, parameters);
        this.parameters = parameters;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        changed(this.x, x);
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        changed(this.y, y);
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
