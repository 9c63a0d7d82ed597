/*
 * Keeps nodes and arcs in two lists and, after each change to a list, calls the BpmnRepository
 * hook that reports it. Changes made straight to the lists returned by getNodes and getArcs call
 * no hook.
 */
package com.vaadin.bpmn.example;

import com.vaadin.bpmn.BpmnRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/** The example's process, held in memory; every change is reported to the diagram. */
public class ExampleRepository extends BpmnRepository<ExampleNode, ExampleArc> {
    private final List<ExampleNode> nodes = new ArrayList<>();
    private final List<ExampleArc> arcs = new ArrayList<>();

    public ExampleNode add(ExampleNode node) {
        // The list changes before the hook runs, so anything the hook triggers already finds the
        // node in getNodes.
        nodes.add(node);
        nodeAdded(node);
        return node;
    }

    public ExampleArc add(ExampleArc arc) {
        arcs.add(arc);
        arcAdded(arc);
        return arc;
    }

    public void remove(ExampleNode node) {
        nodes.remove(node);
        nodeRemoved(node);
    }

    public void remove(ExampleArc arc) {
        arcs.remove(arc);
        arcRemoved(arc);
    }

    @Override public ExampleNode getTail(ExampleArc arc) { return arc.tail; }
    @Override public ExampleNode getHead(ExampleArc arc) { return arc.head; }
    @Override public List<ExampleNode> getNodes() { return nodes; }
    @Override public List<ExampleArc> getArcs() { return arcs; }

    @Override
    public ExampleNode getNodeById(String nodeId) {
        // Returns the first node with that id, or null when none has it.
        return nodes.stream().filter(n -> n.id.equals(nodeId)).findFirst().orElse(null);
    }

    @Override
    public Collection<ExampleArc> getOutArcs(ExampleNode node) {
        // Ends compare by identity, since each arc holds the node objects themselves.
        return arcs.stream().filter(a -> a.tail == node).collect(Collectors.toList());
    }

    @Override
    public Collection<ExampleArc> getInArcs(ExampleNode node) {
        return arcs.stream().filter(a -> a.head == node).collect(Collectors.toList());
    }
}
