/*
 * Immutable pair of a lane line's end coordinate and its colour, both fixed at construction and
 * read through the getters.
 */
package com.vaadin.bpmn.client;

/**
 * One user line of the lanes: the coordinate where it ends and its background colour.
 */
public class WidthAndColor {
    protected final int width;
    protected final String color;

    public WidthAndColor(int width, String color) {
        this.width = width;
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public String getColor() {
        return color;
    }
}
