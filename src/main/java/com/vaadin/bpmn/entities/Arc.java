/*
 * Defines arcs as diagram elements, with an incoming-or-outgoing direction enum.
 */
package com.vaadin.bpmn.entities;

public interface Arc extends DiagramElement {

    public enum Direction {
        INCOMING, OUTGOING
    };

}
