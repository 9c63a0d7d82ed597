/*
 * Shared state that carries the server session id to the client; it is empty until filled in.
 */
package com.vaadin.bpmn.client;

import com.vaadin.shared.AbstractComponentState;

public class BpmnDiagramState extends AbstractComponentState {
    public String jsessionId = "";
}
