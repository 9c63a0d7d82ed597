/*
 * Draws and maintains the line for one arc between its tail and head nodes. The constructor reads
 * optional styling parameters from the arc and draws at once. drawLine picks anchor faces and a
 * bend offset from the node types and positions, and makeConnection asks PlumbAPI for the line.
 * The returned handle is kept so that model updates can detach and redraw the line, and removal
 * detaches it permanently.
 */
package com.vaadin.bpmn.client.presenters;

import com.vaadin.bpmn.client.GraphProxy;
import com.vaadin.bpmn.client.NodeProxy;
import com.vaadin.bpmn.client.NodeType;
import com.vaadin.bpmn.client.Presenter;
import com.vaadin.bpmn.client.VBpmnDiagram;
import com.vaadin.bpmn.client.entities.ArcProxy;
import com.vaadin.bpmn.client.plumb.PlumbAPI;

import java.util.EnumSet;

public class ArcPresenter implements Presenter {

	protected final VBpmnDiagram parent;
	
	protected final ArcProxy model;
	
	protected String color = "black";
	
	protected int lineWidth = 1; 
	
	protected Object connection;

    protected static int MAX_BLOCK_WIDTH = 115;
    protected static int USUAL_OFFSET = 15;

    protected PlumbAPI.LabelLocation labelLocation = PlumbAPI.LabelLocation.START;

	public ArcPresenter(VBpmnDiagram parent, ArcProxy model) {
		this.parent = parent;
		this.model = model;
        // lineWidth must parse as an integer or Integer.valueOf throws; a labelLocation other than
        // "start" or "end" leaves the default START.
        if (model.getParameters().containsKey("lineWidth"))
            lineWidth = Integer.valueOf(model.getParameters().get("lineWidth"));
        if (model.getParameters().containsKey("lineColor"))
            this.color = model.getParameters().get("lineColor");
        if (model.getParameters().containsKey("labelLocation")) {
            String stringLabelLocation = model.getParameters().get("labelLocation");
            if (stringLabelLocation.equals("start"))
                labelLocation = PlumbAPI.LabelLocation.START;
            else if (stringLabelLocation.equals("end"))
                labelLocation = PlumbAPI.LabelLocation.END;
        }
        drawLine();
	}
	
	@Override
	public void onUpdateInModel() {
		updateLine();
	}

	
	@Override
	public void onRemove() {
		PlumbAPI.detach(connection);
		connection = null;
	}

	/**
	 * Redraws only while a connection exists, so once onRemove has cleared it, later model updates
	 * draw nothing.
	 */
	protected void updateLine() {
		if (connection != null) {
			PlumbAPI.detach(connection);
			connection = null;
			drawLine();
		}
		
	}

	protected void drawLine() {
        GraphProxy graph = parent.getGraph();
        NodeProxy from = graph.getTail(model);
        NodeProxy to = graph.getHead(model);

        // Only the exact string "true" counts; a missing key or any other value means the source
        // is not tied out.
        boolean tiedOut = (from.getParameters().containsKey("tiedOut") && from.getParameters().get("tiedOut").equals("true"));

        // offset of the line's bend, derived from the source block width
        int midPointOffset = (MAX_BLOCK_WIDTH - from.getController().getElement().getClientWidth())/2 + USUAL_OFFSET;
        // Worked example: a source element 95 px wide gives (115 - 95) / 2 + 15 = 25, raised to
        // 106 when not tied out. Integer division drops halves, so width 100 gives 7 + 15 = 22.
        if (!tiedOut)
            midPointOffset += 81;

        if (tiedOut)
            simpleConnection(PlumbAPI.ArcDirection.RIGHT, PlumbAPI.ArcDirection.LEFT, midPointOffset);
        else {
            if (from.getNodeType() == NodeType.SIMPLE) {
                // A simple source pointing at a non-simple target on a different row, with at most
                // one outgoing arc, enters the target from below when the target is higher
                // (smaller Y) and from above when it is lower; every other case runs from right to
                // left.
                if (to.getNodeType() != NodeType.SIMPLE && to.getY() != from.getY() && graph.getOutArcs(from).size() <= 1) {
                    if (to.getY() < from.getY())
                        simpleConnection(PlumbAPI.ArcDirection.RIGHT, PlumbAPI.ArcDirection.BOTTOM, midPointOffset);
                    else
                        simpleConnection(PlumbAPI.ArcDirection.RIGHT, PlumbAPI.ArcDirection.TOP, midPointOffset);
                } else {
                    simpleConnection(PlumbAPI.ArcDirection.RIGHT, PlumbAPI.ArcDirection.LEFT, midPointOffset);
                }
            } else {
                simpleConnection(PlumbAPI.ArcDirection.RIGHT, PlumbAPI.ArcDirection.LEFT, midPointOffset);
            }
        }
	}
	
	protected void simpleConnection(PlumbAPI.ArcDirection from, PlumbAPI.ArcDirection to, int midPointOffset) {
		makeConnection(EnumSet.of(from), PlumbAPI.ArcConnectionType.SIMPLE, EnumSet.of(to), PlumbAPI.ArcConnectionType.SIMPLE, midPointOffset);
	}

	
	protected void makeConnection(EnumSet<PlumbAPI.ArcDirection> fromDirections, PlumbAPI.ArcConnectionType fromType,
			EnumSet<PlumbAPI.ArcDirection> toDirections, PlumbAPI.ArcConnectionType toType, int midPointOffset) {
		GraphProxy graph = parent.getGraph();
		NodeProxy from = graph.getTail(model);
		NodeProxy to = graph.getHead(model);
        // The label's background colour is looked up at the vertical offset of the node beside the
        // label: the tail for START, the head for END.
        NodeProxy nodeInLabelVicinity = (labelLocation == PlumbAPI.LabelLocation.START) ? from : to;
        String labelBackgroundColor = parent.getBackgroundColor(nodeInLabelVicinity.getController().getElement().getOffsetTop());
        connection = PlumbAPI.connect(from.getController().getElement(),
                to.getController().getElement(), parent.getCanvas(), color, model.getLabel(), lineWidth,
                fromDirections, fromType, toDirections, toType, labelLocation, midPointOffset, labelBackgroundColor,
                parent.getLanguage());
	}

}
