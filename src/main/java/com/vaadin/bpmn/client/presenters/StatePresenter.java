/*
 * Presents a node as an HTML paragraph holding its escaped content text, filled in on reRender.
 */
package com.vaadin.bpmn.client.presenters;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.HTML;
import com.vaadin.bpmn.client.NodeProxy;
import com.vaadin.bpmn.client.VBpmnDiagram;

public class StatePresenter extends AbstractNodePresenter<HTML> {

    public StatePresenter(VBpmnDiagram parent, NodeProxy model) {
        super(parent, model);
        view = new HTML();
        afterCreateView(view);
        // Marks the view dirty so the first reRender fills in the content and measures it.
        onUpdateInModel();
    }

    @Override
    public void reRender() {
        // The HTML is replaced before super.reRender remeasures, so the stored size reflects the
        // new text.
        if (needToRerender)
            view.setHTML("<p class='bpmn-state-label'>"+SafeHtmlUtils.htmlEscape(String.valueOf(model.getContent()))+"</p>");
        super.reRender();
    }

    @Override
    protected void updateCSS() {
        super.updateCSS();
        Element element = view.getElement();
        element.addClassName("bpmn-state");
        element.addClassName("bpmn-element");
    }
}
