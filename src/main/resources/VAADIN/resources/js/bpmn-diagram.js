/*
 * The diagram's own script. PlumbAPI calls connect(options) on the diagram's canvas element: the
 * line is drawn by a jsPlumb instance of that canvas, and the object returned detaches it again.
 * Options that jsPlumb does not take get their meaning here: midPointOffset puts the bend of the
 * flowchart line that many pixels out from the source, connectorOverlays (the arrow head) show
 * with the other overlays, a label's backgroundColor fills it, and language hyphenates the label.
 */
(function () {
    var OWN_OPTIONS = {midPointOffset: true, connectorOverlays: true, language: true};

    Element.prototype.connect = function (options) {
        var plumb = this.bpmnPlumb || (this.bpmnPlumb = jsPlumb.getInstance({Container: this}));
        var params = {};
        for (var key in options) {
            if (!OWN_OPTIONS[key]) {
                params[key] = options[key];
            }
        }
        params.connector = [options.connector, {stub: [options.midPointOffset, 20], midpoint: 0}];
        params.overlays = (options.overlays || []).concat(options.connectorOverlays || []);
        for (var i = 0; i < params.overlays.length; i++) {
            var style = params.overlays[i][1].labelStyle;
            if (style && style.backgroundColor) {
                style.fillStyle = style.backgroundColor;
            }
        }
        var connection = plumb.connect(params);
        var label = connection.getOverlay("label");
        if (label && options.language) {
            hyphenate(label.getElement(), options.language);
        }
        return {
            detach: function () {
                plumb.detach(connection, {forceDetach: true, fireEvent: false});
            }
        };
    };
})();
