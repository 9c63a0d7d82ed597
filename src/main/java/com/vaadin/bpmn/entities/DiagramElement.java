package com.vaadin.bpmn.entities;

import java.util.List;
import java.util.Map;

/**
 * Common base of Node and Arc. Properties map to arbitrary objects, while parameters hold only
 * strings.
 */
public interface DiagramElement {

    /**
     * 
     * @return This element id.
     */
    String getId();

    /**
     * 
     * @return Label of this element.
     */
    String getLabel();

    /**
     * 
     * @return Properties of this element.
     */
    Map<String, Object> getProperties();

    /**
     * 
     * @return Styles of this element.
     */
    List<String> getStyles();

    /**
     * 
     * @return Parameters of this element.
     */
    Map<String, String> getParametrs();

}
