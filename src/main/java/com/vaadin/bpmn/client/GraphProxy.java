/*
 * Keeps the client's nodes and arcs in maps keyed by id, in insertion order, and records each
 * arc's ends in two side maps, tails and heads, keyed by the same arc id. addArc and
 * remove(ArcProxy) keep those three arc maps in step. Nodes are held apart, so an arc's ends need
 * not be in nodes. In-arcs and out-arcs are found by scanning every arc and comparing its stored
 * end to the node by identity.
 */
package com.vaadin.bpmn.client;

import com.vaadin.bpmn.client.entities.ArcProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's graph: nodes and arcs by id, in the order they were added, with each arc's tail
 * and head.
 */
public class GraphProxy {
    protected final Map<String, NodeProxy> nodes = new LinkedHashMap<String, NodeProxy>();
    protected final Map<String, ArcProxy> arcs = new LinkedHashMap<String, ArcProxy>();
    protected final Map<String, NodeProxy> tails = new HashMap<String, NodeProxy>();
    protected final Map<String, NodeProxy> heads = new HashMap<String, NodeProxy>();

    /**
     * @return false, and nothing changes, when a node with this id is in the graph already.
     */
    public boolean addNode(NodeProxy node) {
        if (nodes.containsKey(node.getId())) {
            return false;
        }
        nodes.put(node.getId(), node);
        return true;
    }

    public NodeProxy getNode(String id) {
        return nodes.get(id);
    }

    public Collection<NodeProxy> getNodes() {
        return nodes.values();
    }

    /**
     * Drops only the node entry. Arcs in which this node is tail or head stay, and getTail or
     * getHead still return it.
     */
    public void remove(NodeProxy node) {
        nodes.remove(node.getId());
    }

    /**
     * @return false, and nothing changes, when an arc with this id is in the graph already.
     */
    public boolean addArc(ArcProxy arc, NodeProxy tail, NodeProxy head) {
        if (arcs.containsKey(arc.getId())) {
            return false;
        }
        arcs.put(arc.getId(), arc);
        tails.put(arc.getId(), tail);
        heads.put(arc.getId(), head);
        return true;
    }

    public ArcProxy getArc(String id) {
        return arcs.get(id);
    }

    public boolean containsArc(String id) {
        return arcs.containsKey(id);
    }

    public Collection<ArcProxy> getArcs() {
        return arcs.values();
    }

    public void remove(ArcProxy arc) {
        arcs.remove(arc.getId());
        tails.remove(arc.getId());
        heads.remove(arc.getId());
    }

    public NodeProxy getTail(ArcProxy arc) {
        return tails.get(arc.getId());
    }

    public NodeProxy getHead(ArcProxy arc) {
        return heads.get(arc.getId());
    }

    public Collection<ArcProxy> getInArcs(NodeProxy node) {
        return arcsAt(heads, node);
    }

    public Collection<ArcProxy> getOutArcs(NodeProxy node) {
        return arcsAt(tails, node);
    }

    /**
     * Walks arcs in insertion order and keeps those whose end in ends is this very object (==), so
     * a different NodeProxy with the same id matches nothing. For example, with arcs a1
     * start→check and a2 check→end, getInArcs(check) gives [a1] and getOutArcs(check) gives [a2].
     */
    protected List<ArcProxy> arcsAt(Map<String, NodeProxy> ends, NodeProxy node) {
        List<ArcProxy> result = new ArrayList<ArcProxy>();
        for (ArcProxy arc : arcs.values()) {
            if (ends.get(arc.getId()) == node) {
                result.add(arc);
            }
        }
        return result;
    }
}
