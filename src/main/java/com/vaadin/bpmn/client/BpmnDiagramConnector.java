/*
 * Client-side connector bound to BpmnDiagram. It receives legacy UIDL updates and hands each real
 * one to the widget, along with the session id from the shared state.
 */
package com.vaadin.bpmn.client;

import com.vaadin.bpmn.BpmnDiagram;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.shared.ui.Connect;

@Connect(BpmnDiagram.class)
public class BpmnDiagramConnector extends AbstractComponentConnector implements Paintable {

    @Override
    public VBpmnDiagram getWidget() {
        return (VBpmnDiagram) super.getWidget();
    }

    @Override
    public BpmnDiagramState getState() {
        return (BpmnDiagramState) super.getState();
    }

    @Override
    public void updateFromUIDL(final UIDL uidl, ApplicationConnection client) {
        // Updates that isRealUpdate rejects are skipped, so the widget only redraws on real
        // content changes.
        if (!isRealUpdate(uidl)) {
            return;
        }
        getWidget().updateFromUIDL(uidl, client, getState().jsessionId);
    }
}
