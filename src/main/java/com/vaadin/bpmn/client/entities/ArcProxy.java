/*
 * Holds one arc's styles, parameters, label and controller. Unlike the node model, its setters
 * tell the controller nothing. The only report is notifyUpdate, which calls onUpdateInModel when a
 * controller is set.
 */
package com.vaadin.bpmn.client.entities;

import com.vaadin.bpmn.client.Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's model of one arc. Its line is redrawn through notifyUpdate, which a node calls when
 * it moves.
 */
public class ArcProxy {
    protected final String id;
    protected List<String> styles = new ArrayList<String>();
    protected Map<String, String> parameters = new HashMap<String, String>();
    protected String label;
    protected Presenter controller;

    public ArcProxy(String id) {
        this.id = id;
    }

    /**
     * With no controller set, the call has no effect, so it may come before setController.
     */
    public void notifyUpdate() {
        if (controller != null) {
            controller.onUpdateInModel();
        }
    }

    public String getId() {
        return id;
    }

    public List<String> getStyles() {
        return styles;
    }

    /**
     * Replaces the list without any report; a redraw needs notifyUpdate.
     */
    public void setStyles(List<String> styles) {
        this.styles = styles;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Presenter getController() {
        return controller;
    }

    public void setController(Presenter controller) {
        this.controller = controller;
    }
}
