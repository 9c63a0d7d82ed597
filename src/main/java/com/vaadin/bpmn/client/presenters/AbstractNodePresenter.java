/*
 * Base presenter for a diagram node: it owns one widget view, places it on the parent diagram at
 * the model's coordinates, and notifies the node's incoming and outgoing arcs once its size is
 * known. Model updates only set a dirty flag, and reRender later consumes it by remeasuring the
 * view, so redrawing waits for an explicit reRender call. Subclasses must assign view and then
 * call afterCreateView, because onRemove, getElement and the update methods all dereference view.
 */
package com.vaadin.bpmn.client.presenters;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.bpmn.client.GraphProxy;
import com.vaadin.bpmn.client.NodeProxy;
import com.vaadin.bpmn.client.Presenter;
import com.vaadin.bpmn.client.VBpmnDiagram;
import com.vaadin.bpmn.client.entities.ArcProxy;

import java.util.Collection;

public class AbstractNodePresenter<A extends Widget> implements Presenter, MouseUpHandler {

	protected final VBpmnDiagram parent;
	
	protected final GraphProxy graph;
	
	protected final NodeProxy model;
	
	protected A view;
	
	protected boolean needToRerender = false;
	
	public AbstractNodePresenter(VBpmnDiagram parent, NodeProxy model) {
		this.parent = parent;
		this.model = model;
		this.graph = parent.getGraph();
	}
	
	protected void updateArcs() {
		Collection<ArcProxy> arcs = graph.getInArcs(model);
		update(arcs);
		arcs = graph.getOutArcs(model);
		update(arcs);
	}

	@Override
	public void onUpdateInModel() {
		needToRerender = true;
	}

	/**
	 * The flag is cleared even when nothing was redrawn, so a second reRender without a new model
	 * update does nothing.
	 */
	public void reRender() {
		if (needToRerender)
			updateAfterLoad();
		needToRerender = false;
	}
	
	@Override
	public void onRemove() {
		parent.remove(view);
	}
	
	/**
	 * This method MUST be called after embedded view creation
	 */
	protected void afterCreateView(A view) {
		updateViewPosition(view);
		parent.add(view);
		view.addDomHandler(this, MouseUpEvent.getType());
	}
	
	protected void updateViewPosition(A view) {
		Style style = view.getElement().getStyle();
    	style.setLeft(model.getX(), Style.Unit.PX);
    	style.setTop(model.getY(), Style.Unit.PX);
	}

	public Element getElement() {
		return view.getElement();
	}
	
	protected void updateCSS() {
		Element element = view.getElement();
		for (String style : model.getStyles())
			element.addClassName(style);
	}
	
	protected void updateAfterLoad() {
    	Style style;
    	view.setTitle(model.getTitle());
    	updateCSS();
    	
    	Element element = view.getElement();
    	style = element.getStyle();
    	
		// Measures the rendered view and shifts it left and up by half its size, so the model's X
		// and Y mark its centre. For example, X 200 with width 101 gives half 50 and left 150, and
		// X is written back as 200.
		int width = element.getOffsetWidth();
		model.setWidth(width);
		width = width / 2;
    	int xLeft = model.getX()-width;
    	model.setX(xLeft + width);
    	style.setLeft(xLeft, Style.Unit.PX);
    	
		int height = element.getOffsetHeight();
		model.setHeight(height);
		height = height / 2;
    	int yTop = model.getY()-height;
    	model.setY(yTop + height);
    	style.setTop(yTop, Style.Unit.PX);

    	// Arcs are notified only after width, height and position are stored, so they see the new
    	// geometry.
    	updateArcs();
	}

	@Override
	public void onMouseUp(MouseUpEvent event) {
		parent.nodeClick(model);
		
    	DOM.releaseCapture(view.getElement());
    	event.preventDefault();
	}

	protected void update(Collection<ArcProxy> arcs) {
		if (arcs == null) return;
		for (ArcProxy arc : arcs) {
			arc.notifyUpdate();
		}
	}
	
}
