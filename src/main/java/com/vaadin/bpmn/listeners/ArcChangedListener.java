package com.vaadin.bpmn.listeners;

import com.vaadin.bpmn.entities.Arc;

/**
 * Generic over the arc class, so listeners receive the concrete arc type without casting.
 */
public interface ArcChangedListener<A extends Arc> {

    /**
     * Called when an arc has been changed.
     */
    void arcChanged(A changedArc);
}
