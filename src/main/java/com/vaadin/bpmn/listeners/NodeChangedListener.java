package com.vaadin.bpmn.listeners;

import com.vaadin.bpmn.entities.Node;

/**
 * Generic over the node class, though Node stores this listener as a raw type.
 */
public interface NodeChangedListener<N extends Node> {

    /**
     * Called when a node has been changed.
     */
    void nodeChanged(N changedNode);

}
