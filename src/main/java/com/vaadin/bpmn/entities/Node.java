package com.vaadin.bpmn.entities;

import com.vaadin.bpmn.client.NodeType;
import com.vaadin.bpmn.listeners.NodeChangedListener;

/**
 * A diagram element that can be placed and moved. Position is the top-left corner in integer
 * coordinates, not the centre. The node holds its own change listener, but only as a raw
 * NodeChangedListener type, so calling it on an N is an unchecked call.
 */
public interface Node extends DiagramElement {
    
    /**
     * 
     * @return Node changed listener of this node.
     */
    NodeChangedListener getNodeChangedListener();

    /**
     * Sets NodeChangedListener.
     * 
     * @param nodeChangedListener
     */
    void setNodeChangedListener(NodeChangedListener nodeChangedListener);

    /**
     * 
     * @return One of the defined const NodeType.
     */
    NodeType getNodeType();

    /**
     * 
     * @return Role of this node.
     */
    Object getRole();

    /**
     * 
     * @return Human readable title of this node.
     */
    String getTitle();

    /**
     * Gets x coordinate of the top-left corner of this node.
     * 
     * @return X coordinate of the top-left corner of this node.
     */
    int getX();

    /**
     * Gets y coordinate of the top-left corner of the node.
     * 
     * @return Y coordinate of the top-left corner of this node.
     */
    int getY();

    /**
     * Sets x coordinate of the top-left corner of this node.
     * 
     * @param x
     *            The new x coordinate of the top-left corner of this node.
     */
    void setX(int x);

    /**
     * Sets y coordinate of the top-left corner of this node.
     * 
     * @param y
     *            The new y coordinate of the top-left corner of this node.
     */
    void setY(int y);
}
