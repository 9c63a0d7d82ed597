/*
 * Enumerates node kinds, each with a numeric id and an optional style name. The image file name is
 * derived from the style name by adding ".png", so DECISION gives "bpmn-decision.png". SIMPLE uses
 * the one-argument constructor, so its imageUrl and styleName stay null.
 */
package com.vaadin.bpmn.client;

public enum NodeType {
    START(1, "bpmn-start"),
    SIMPLE(2),
    IS_ROLE_ASSIGNED(3, "bpmn-is-role-assigned"),
    DECISION(4, "bpmn-decision"),
    END(5, "bpmn-end"),
    FORK(6, "bpmn-fork");

    protected Integer id;
    protected String imageUrl;
    protected String styleName;

    NodeType(Integer id) {
        this.id = id;
    }

    NodeType(Integer id, String styleName) {
        this.id = id;
        this.imageUrl = styleName + ".png";
        this.styleName = styleName;
    }

    /**
     * Maps 1 to 6 back to their constants and returns null for any other value. A null argument
     * throws a NullPointerException when it is unboxed for the switch.
     */
    public static NodeType fromId(Integer id) {
        switch (id) {
            case 1:
                return START;
            case 2:
                return SIMPLE;
            case 3:
                return IS_ROLE_ASSIGNED;
            case 4:
                return DECISION;
            case 5:
                return END;
            case 6:
                return FORK;
        }
        return null;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value for every user
     * of the constant.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
