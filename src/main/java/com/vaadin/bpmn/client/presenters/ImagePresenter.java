/*
 * Presents a node as an image, optionally with a text label held in nested panels placed below it.
 * Layout depends on the image's real size, so all measuring and label placement happen in
 * updateAfterLoad, which runs from the image's load event and from reRender.
 */
package com.vaadin.bpmn.client.presenters;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.vaadin.bpmn.client.NodeProxy;
import com.vaadin.bpmn.client.VBpmnDiagram;

public class ImagePresenter extends AbstractNodePresenter<Image> {

	protected SimplePanel labelPanel;
	protected SimplePanel outsideLabelPanel;
	protected Label label;
	
	public ImagePresenter(VBpmnDiagram parent, NodeProxy model, String imageUrl, String styleName) {
		super(parent, model);
		view = new Image();
		view.getElement().addClassName(styleName);
		// The load handler is registered before setUrl so that it is already in place when the
		// image finishes loading and its size can be measured.
		view.addLoadHandler(new LoadHandler() {
			
			@Override
			public void onLoad(LoadEvent event) {
				updateAfterLoad();				
			}
		});
    	view.setUrl(imageUrl);
		afterCreateView(view);
		if (isNeedToCreateLabel())
			createLabel();
	}

	protected void createLabel() {
		label = new Label(model.getContent());
		labelPanel = new SimplePanel(label);
		outsideLabelPanel = new SimplePanel(labelPanel);
		parent.add(outsideLabelPanel);
	}

	@Override
	public void onRemove() {
		super.onRemove();
		if (outsideLabelPanel != null)
			parent.remove(outsideLabelPanel);
	}

    @Override
    protected void updateAfterLoad() {
    	super.updateAfterLoad();
    	if (isNeedToCreateLabel())
    		createLabel();
		updateLabelPlace();
    }
    
    /**
     * A label is made at most once, and only for non-null, non-empty content; this lets
     * updateAfterLoad add one if content appears later.
     */
    protected boolean isNeedToCreateLabel() {
    	return label == null && model.getContent() != null && !model.getContent().isEmpty();
    }
    
    protected void updateLabelPlace() {
    	if (label != null) {
        	// Top is the model Y plus half the image height plus 5, so Y 100 and height 40 give
        	// 125; left is always 250 px left of the model X.
        	Integer labelTop = view.getElement().getClientHeight() / 2;
        	Style labelStyle = outsideLabelPanel.getElement().getStyle();
			labelStyle.setTop(model.getY()+labelTop+5, Style.Unit.PX);
			labelStyle.setLeft(model.getX()-250, Style.Unit.PX);
			label.setText(model.getContent());
    	}
    }

    @Override
    protected void updateCSS() {
    	super.updateCSS();
    	Element element = view.getElement();
    	element.addClassName("bpmn-image");
    	element.addClassName("bpmn-element");
    	if (label != null) {
    		outsideLabelPanel.addStyleName("bpmn-image-label-outside");
    		labelPanel.addStyleName("bpmn-image-label");
    	}
    }
}
