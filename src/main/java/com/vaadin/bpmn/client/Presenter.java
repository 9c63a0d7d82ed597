package com.vaadin.bpmn.client;

/**
 * Callback interface with two notifications: one when the model changes and one on removal.
 */
public interface Presenter {
    public void onUpdateInModel();
    public void onRemove();
}
