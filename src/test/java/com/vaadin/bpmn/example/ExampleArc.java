/*
 * Stores an arc's id, label, ends and a mutable parameter map, and serves them to the diagram
 * through the Arc interface.
 */
package com.vaadin.bpmn.example;

import com.vaadin.bpmn.entities.Arc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The example's arc: a labelled step from its tail node to its head node. */
public class ExampleArc implements Arc {
    final String id;
    final String label;
    final ExampleNode tail;
    final ExampleNode head;
    final Map<String, String> parameters = new HashMap<>();

    public ExampleArc(String id, String label, ExampleNode tail, ExampleNode head) {
        this.id = id;
        this.label = label;
        this.tail = tail;
        this.head = head;
    }

    @Override public String getId() { return id; }
    @Override public String getLabel() { return label; }
    /**
     * Properties and styles are fresh empty collections on each call, so anything added to them is
     * lost. Only getParametrs returns a kept, live map.
     */
    @Override public Map<String, Object> getProperties() { return new HashMap<>(); }
    @Override public List<String> getStyles() { return new ArrayList<>(); }
    @Override public Map<String, String> getParametrs() { return parameters; }
}
