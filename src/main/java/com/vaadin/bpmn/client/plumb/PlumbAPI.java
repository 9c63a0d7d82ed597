/*
 * Builds connection requests for a JavaScript line-drawing API and hands them to a native method
 * that calls connect on the given container object. connect turns the Java enums into a
 * two-element JSON anchors array, one entry for the source end and one for the target end. It then
 * picks the signed label location and passes everything, including style, label text and colours,
 * into a single native call. The returned JavaScript object is opaque to Java and is later given
 * back to detach to remove the line.
 */
package com.vaadin.bpmn.client.plumb;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;

import java.util.EnumSet;

public class PlumbAPI {

    /**
     * Each constant carries the capitalised face name that is written into the anchors JSON.
     */
    public static enum ArcDirection {
        TOP("Top"), BOTTOM("Bottom"), RIGHT("Right"), LEFT("Left");

        protected String direction;

        ArcDirection(String direction) {
            this.direction = direction;
        }

        public String getDirection() {
            return direction;
        }
    }

    public static enum ArcConnectionType {
        CONTINUOUS, SIMPLE;
    }

    public static enum LabelLocation {
        START, END;
    }

    public static Object connect(Element source, Element target,
            Element container, String strokeStyle, String label, int lineWidth,
            EnumSet<ArcDirection> fromDirections,
            ArcConnectionType fromType,
            EnumSet<ArcDirection> toDirections,
            ArcConnectionType toType,
            LabelLocation labelLocation,
            int midPointOffset,
            String labelBackgroundColor,
            String language) {
        // prepare arguments
        JSONArray result = new JSONArray();
        result.set(0, getOneConnection(fromDirections, fromType));
        result.set(1, getOneConnection(toDirections, toType));
        // The label location is 55 for START and -55 for END; only the sign changes with the
        // location.
        int overlayLocation = 55;
        if (!labelLocation.equals(LabelLocation.START))
            overlayLocation *= -1;

        // and make connection via native method
        return doConnection(source, target, container, strokeStyle, label,
                lineWidth, result.getJavaScriptObject(), overlayLocation,
                midPointOffset, labelBackgroundColor, language);
    }

    /**
     * CONTINUOUS yields ["Continuous", {"faces": [...]}], while SIMPLE yields just the plain array
     * of face names, e.g. ["Right"].
     */
    protected static JSONArray getOneConnection(
            EnumSet<ArcDirection> directions, ArcConnectionType type) {
        if (type.equals(ArcConnectionType.CONTINUOUS)) {
            JSONArray result = new JSONArray();
            result.set(0, new JSONString("Continuous"));
            JSONObject faces = new JSONObject();
            faces.put("faces", getDirectionsArray(directions));
            result.set(1, faces);
            return result;
        } else {
            return getDirectionsArray(directions);
        }
    }

    protected static JSONArray getDirectionsArray(
            EnumSet<ArcDirection> directions) {
        JSONArray result = new JSONArray();
        int i = 0;
        // EnumSet iterates in enum declaration order (TOP, BOTTOM, RIGHT, LEFT), so a set built
        // from RIGHT and TOP still serialises as ["Top", "Right"].
        for (ArcDirection arcDirection : directions) {
            result.set(i, new JSONString(arcDirection.getDirection()));
            i++;
        }
        return result;
    }

    protected static native Object doConnection(Element source, Element target,
            Element container, String strokeStyle, String label, int lineWidth,
            JavaScriptObject fromToDirections,
            int overlayLocation,
            int midPointOffset,
            String labelBackgroundColor,
            String language) /*-{
		//noinspection JSUnresolvedVariable
		return container.connect({
			source : source,
			target : target,
			endpoint : "Blank",
			anchors : fromToDirections,
			paintStyle : {
				strokeStyle : strokeStyle,
				lineWidth : lineWidth
			},
			connector : "Flowchart",
			overlays : [
				[
					"Label",
					{
						labelStyle : {
							font : 'italic 12px Arial',
							color : 'black',
							padding : '2px 2px 2px 2px',
							backgroundColor: labelBackgroundColor
						},
						id : "label",
						label : label,
						location: overlayLocation
					}
				]
			],
			connectorOverlays: [ [ "PlainArrow", {location:1, width:9, length:12, direction:1, paintStyle:{fillStyle:"transparent"}}]],
			midPointOffset: midPointOffset,
			detachable: false,
			language: language
		});
	}-*/;

    /**
     * The null check runs on the JavaScript side, so detaching a connection that was never made or
     * was already cleared does nothing.
     */
    public static native void detach(Object connection) /*-{
		if (connection != null)
			connection.detach();
	}-*/;

}
