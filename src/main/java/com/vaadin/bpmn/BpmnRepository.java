/*
 * Abstract store of nodes and arcs that a diagram reads, with one optional listener for each kind
 * of change. Subclasses call the protected nodeAdded, nodeRemoved, arcAdded and arcRemoved after
 * changing their data, and each forwards the element to its listener. If no listener is set, the
 * change is silently not reported. getTail and getHead give an arc's source and target nodes,
 * which the JSON converter uses for the fromId and toId fields.
 */
package com.vaadin.bpmn;

import com.vaadin.bpmn.entities.Arc;
import com.vaadin.bpmn.entities.Node;
import com.vaadin.bpmn.listeners.ArcChangedListener;
import com.vaadin.bpmn.listeners.NodeChangedListener;

import java.util.Collection;
import java.util.List;

public abstract class BpmnRepository<N extends Node, A extends Arc> {
    protected NodeChangedListener nodeAddedListener;
    protected NodeChangedListener nodeRemovedListener;
    protected ArcChangedListener arcAddedListener;
    protected ArcChangedListener arcRemovedListener;

    public BpmnRepository() {
    }

    /**
     * A null listener means the notification is dropped without error.
     */
    protected void nodeAdded(N node) {
        if (nodeAddedListener != null) {
            nodeAddedListener.nodeChanged(node);
        }
    }

    protected void nodeRemoved(N node){
        if (nodeRemovedListener != null) {
            nodeRemovedListener.nodeChanged(node);
        }
    }

    protected void arcAdded(A arc){
        if (arcAddedListener != null) {
            arcAddedListener.arcChanged(arc);
        }
    }

    protected void arcRemoved(A arc){
        if (arcRemovedListener != null) {
            arcRemovedListener.arcChanged(arc);
        }
    }

    public NodeChangedListener getNodeAddedListener() {
        return nodeAddedListener;
    }

    /**
     * Replaces any earlier listener; only one listener per kind of change is held.
     */
    public void setNodeAddedListener(NodeChangedListener nodeAddedListener) {
        this.nodeAddedListener = nodeAddedListener;
    }

    public void setNodeRemovedListener(NodeChangedListener nodeRemovedListener) {
        this.nodeRemovedListener = nodeRemovedListener;
    }

    public void setArcAddedListener(ArcChangedListener arcAddedListener) {
        this.arcAddedListener = arcAddedListener;
    }

    public void setArcRemovedListener(ArcChangedListener arcRemovedListener) {
        this.arcRemovedListener = arcRemovedListener;
    }

    public abstract N getTail(A arc);

    public abstract N getHead(A arc);

    public abstract List<N> getNodes();

    public abstract List<A> getArcs();

    public abstract N getNodeById(String nodeId);

    public abstract Collection<A> getOutArcs(N node);

    public abstract Collection<A> getInArcs(N node);
}
