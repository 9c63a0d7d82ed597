/*
 * Renders a diagram of nodes, arcs and role lanes on the client and keeps it in step with UIDL
 * updates from the server. updateFromUIDL is the entry point. It stores the connection and
 * paintable id, sizes the canvas and rebuilds the role lanes and their name header when the roles
 * JSON changes. It then reconciles the shared GraphProxy: arcs absent from the update are removed,
 * nodes are created or updated, new arcs are added and absent nodes are deleted. Node and arc
 * presenters draw into root, role lanes go into root, and the name header goes into outerHeader,
 * which a scroll handler moves with the horizontal scroll offset; node clicks go back to the
 * server through nodeClick.
 */
package com.vaadin.bpmn.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.bpmn.client.entities.ArcProxy;
import com.vaadin.bpmn.client.entities.BpmnRoleProxy;
import com.vaadin.bpmn.client.entities.BpmnRolesProxy;
import com.vaadin.bpmn.client.entities.BpmnUserProxy;
import com.vaadin.bpmn.client.presenters.AbstractNodePresenter;
import com.vaadin.bpmn.client.presenters.ArcPresenter;
import com.vaadin.bpmn.client.presenters.ImagePresenter;
import com.vaadin.bpmn.client.presenters.StatePresenter;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.BrowserInfo;
import com.vaadin.client.ComputedStyle;
import com.vaadin.client.UIDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Widget tree: scrollBox is the wrapped widget and holds mainPanel, which holds the canvas root
 * followed by outerHeader; role lines and widgets passed to add all go inside root.
 */
public class VBpmnDiagram extends Composite{

    public static final String CLASSNAME = "v-bpmn-diagram";

    /**
     * Canvas that getCanvas exposes and add fills; role lines are placed in it too.
     */
    protected final AbsolutePanel root = new AbsolutePanel();
    protected final ScrollPanel scrollBox = new ScrollPanel();
    protected final AbsolutePanel mainPanel = new AbsolutePanel();
    /**
     * Single graph reconciled on every update; nodes and arcs are matched by id.
     */
    protected final GraphProxy graph = new GraphProxy();
    /**
     * Set on each updateFromUIDL; nodeClick sends nothing while this is still null.
     */
    protected ApplicationConnection connection;
    protected String paintableId;

    /**
     * Current header panel, created by addHeader or addIe8Header and detached from outerHeader by
     * parseRoles before a rebuild.
     */
    protected AbsolutePanel header;
    protected AbsolutePanel outerHeader = new AbsolutePanel();

    /**
     * Keys read from the UIDL in updateFromUIDL; NODE_CLICKED is the variable nodeClick sends
     * back.
     */
    public static final String NODES = "nodes";
    public static final String ARCS = "arcs";
    public static final String ROLES = "roles";
    public static final String NODE_CLICKED = "nodeClicked";
    public static final String IMAGES_URI = "imagesUri";
    public static final String FOCUSED_NODE_ID = "focusedNodeId";
    public static final String CANVAS_WIDTH = "canvasWidth";
    public static final String LANGUAGE = "language";

    /**
     * Roles rendered last time; parseRoles compares new roles against it with equals to skip
     * rebuilding.
     */
    protected BpmnRolesProxy lastBpmnRolesProxy;
    protected AbsolutePanel roleLines;

    protected String imagesUri;
    protected String language;

    /**
     * One entry per user line in roles-then-users order, holding the cumulative end coordinate and
     * computed background colour; rebuilt by parseRoles and read by getBackgroundColor.
     */
    protected List<WidthAndColor> userLinesBackgrounds = new LinkedList<WidthAndColor>();

    public VBpmnDiagram() {
        // Because the scroll box is the wrapped widget, the CLASSNAME style set below lands on its
        // element.
        initWidget(scrollBox);
        scrollBox.setWidth("100%");
        scrollBox.setHeight("100%");
        setStyleName(CLASSNAME);
        // Every scroll moves the header to the new horizontal offset.
        scrollBox.addScrollHandler(new ScrollHandler() {

            @Override
            public void onScroll(ScrollEvent scrollEvent) {
                updateHeaderPosition();
            }
        });

        mainPanel.getElement().getStyle().setOverflow(Overflow.VISIBLE);
        scrollBox.add(mainPanel);

        Style canvasStyle = root.getElement().getStyle();
        // The 40 px left padding equals the 40 px header height set in createHeader.
        root.getElement().getStyle().setPaddingLeft(40, Unit.PX);
        root.setStyleName("bpmn-main-panel-root");
        canvasStyle.setBackgroundColor("white");
        canvasStyle.setPosition(Position.ABSOLUTE);

        mainPanel.add(root);
        outerHeader.setStyleName("bpmn-outer-header");
        mainPanel.add(outerHeader);
    }

    /**
     * Sets outerHeader's left to the current horizontal scroll offset; scrolled 250 px right, it
     * gets left 250 px.
     */
    protected void updateHeaderPosition() {
        if(outerHeader != null) {
            outerHeader.getElement().getStyle().setLeft(scrollBox.getHorizontalScrollPosition(), Unit.PX);
        }
    }

    /**
     *
     * @param width coordinate to look up
     * @return color of the user line which includes the given coordinate
     */
    public String getBackgroundColor(int width) {
        // Gives null until parseRoles has run. Entries hold cumulative end coordinates, and
        // previous() right after next() returns the same entry, so this is the colour of the first
        // line whose end is past the coordinate. For line sizes 100 and 60 the ends are 100 and
        // 160, so 120 gives the second colour; 160 or more gives null.
        ListIterator<WidthAndColor> it = userLinesBackgrounds.listIterator();
        while (it.hasNext()) {
            WidthAndColor widthAndColor = it.next();
            if (widthAndColor.getWidth() > width) {
                WidthAndColor line = it.previous();
                return line.getColor();
            }

        }
        return null;
    }

    /**
     * Header strip with a fixed 40 px height; the 20 subtracted in getOffsetBySize is half of it.
     */
    protected AbsolutePanel createHeader() {
        AbsolutePanel header = new AbsolutePanel();
        header.getElement().getStyle().setPosition(Position.ABSOLUTE);
        header.getElement().getStyle().setHeight(40, Unit.PX);
        header.setStyleName("bpmn-main-header");
        return header;

    }

    /**
     * Rebuilds role lanes from the roles JSON: one role panel per role, holding one user panel per
     * user sized by its line size. Returns early when the roles equal the last rendered ones.
     * Otherwise it replaces the previous lanes, records cumulative line ends for
     * getBackgroundColor, builds the header and only then stores the new roles.
     */
    protected void parseRoles(String rolesJson) {
        BpmnRolesProxy bpmnRolesProxy = BpmnRolesProxy.fromJson(rolesJson);

        if (lastBpmnRolesProxy != null) {
            if (lastBpmnRolesProxy.equals(bpmnRolesProxy)) {
                return;
            }

            // Old lanes and header are detached before the rebuild, so two sets are never shown
            // together.
            root.remove(roleLines);
            outerHeader.remove(header);

        }
        userLinesBackgrounds = new LinkedList<WidthAndColor>();

        roleLines = new AbsolutePanel();
        roleLines.setStyleName("bpmn-role-lines");

        root.add(roleLines);


        // currentWidth accumulates each user's line size; firstLine marks the first user of the
        // first role, the only line kept at full height.
        int currentWidth = 0;
        boolean firstLine = true;

        for (Iterator<BpmnRoleProxy>  bpmnRoleProxyIterator = bpmnRolesProxy.getRoleProxyList().iterator(); bpmnRoleProxyIterator.hasNext();) {
            BpmnRoleProxy bpmnRoleProxy = bpmnRoleProxyIterator.next();
            AbsolutePanel roleLine = new AbsolutePanel();
            roleLine.setStyleName("bpmn-role-line");

            // The last role in list order gets the last-component class, as does the last user
            // within each role below.
            if (!bpmnRoleProxyIterator.hasNext()) {
                roleLine.addStyleName("bpmn-last-component");
            }

            roleLines.add(roleLine);

            for (Iterator<BpmnUserProxy> userProxyIterator = bpmnRoleProxy.getUserProxies().iterator();
                 userProxyIterator.hasNext(); ) {
                BpmnUserProxy userProxy = userProxyIterator.next();
                AbsolutePanel userLine = new AbsolutePanel();

                userLine.setStyleName("bpmn-user-line");

                if (userProxy.getStyle() != null && !userProxy.getStyle().isEmpty()) {
                    userLine.addStyleName(userProxy.getStyle());
                }

                if (!userProxyIterator.hasNext()) {
                    userLine.addStyleName("bpmn-last-component");
                }

                if (userProxy.getLineSize() != null) {
                    int height = userProxy.getLineSize();
                    // Every line after the very first is drawn 1 px shorter: sizes 100 and 60 give
                    // heights 100 and 59, while the cumulative ends recorded below stay 100 and
                    // 160.
                    if (!firstLine) {
                        --height;
                    }
                    userLine.getElement().getStyle().setHeight(height, Unit.PX);
                }

                roleLine.add(userLine);

                currentWidth += userProxy.getLineSize();
                // The colour is read after the line is placed in the panel tree, so it reflects
                // the classes just given to it, including the user style.
                ComputedStyle computedStyle = new ComputedStyle(userLine.getElement());
                userLinesBackgrounds.add(new WidthAndColor(currentWidth, computedStyle.getProperty("background-color")));

                firstLine = false;
            }
        }

        // IE8 uses a separate builder that walks roles forward and applies no offset placement.
        if (!BrowserInfo.get().isIE8()) {
            addHeader(bpmnRolesProxy);
        } else {
            addIe8Header(bpmnRolesProxy);
        }

        lastBpmnRolesProxy = bpmnRolesProxy;
    }

    /**
     * Integer half of size minus 20: a 301 px header gives 150 - 20 = 130, and sizes below 40 give
     * a negative offset.
     */
    protected int getOffsetBySize(int size) {
        return size / 2 - 20;
    }

    /**
     * Sums the users' line sizes; an empty list gives 0.
     */
    protected int countSizeOfUsers(List<BpmnUserProxy> list ){
        int size = 0;
        for (BpmnUserProxy userProxy : list) {
            size += userProxy.getLineSize();
        }
        return size;
    }

    /**
     * Builds header labels with roles walked in reverse list order and each role's users reversed
     * as well. The entry handled last, the first user of the first role, keeps its full size and
     * gets the last-component class. This mirrors parseRoles, where only the first line keeps its
     * full height.
     */
    protected void addHeader(BpmnRolesProxy rolesProxy) {

        header = createHeader();
        outerHeader.add(header);

        List<BpmnRoleProxy> bpmnRoleProxyList = rolesProxy.getRoleProxyList();
        for (ListIterator<BpmnRoleProxy> it = bpmnRoleProxyList.listIterator(bpmnRoleProxyList.size()); it.hasPrevious();) {
            BpmnRoleProxy bpmnRoleProxy = it.previous();
            AbsolutePanel roleLine = new AbsolutePanel();
            roleLine.setStyleName("bpmn-header-line");
            roleLine.getElement().getStyle().setOverflow(Overflow.VISIBLE);

            SimplePanel roleHeaderLine = new SimplePanel();
            Label roleHeaderLineLabel = new Label(bpmnRoleProxy.getName());
            roleHeaderLineLabel.setTitle(roleHeaderLineLabel.getText());
            roleHeaderLine.add(roleHeaderLineLabel);
            roleHeaderLine.setStyleName("bpmn-role-header");
            roleHeaderLine.addStyleName("bpmn-header");

            // Width is the sum of the role's user sizes, 1 less for every role except the first in
            // list order: users 100 and 60 give 160 for the first role and 159 for a later one.
            int roleHeaderWidth = countSizeOfUsers(bpmnRoleProxy.getUserProxies());
            if (it.hasPrevious()) {
                --roleHeaderWidth;
            } else {
                roleLine.addStyleName("bpmn-last-component");
            }
            roleHeaderLine.setWidth(Integer.toString(roleHeaderWidth) + "px");
            roleLine.add(roleHeaderLine);
            header.add(roleLine);

            List<BpmnUserProxy> userList = bpmnRoleProxy.getUserProxies();
            for (ListIterator<BpmnUserProxy> itUser = userList.listIterator(userList.size()); itUser.hasPrevious();) {
                BpmnUserProxy userProxy = itUser.previous();
                AbsolutePanel userLine = new AbsolutePanel();
                userLine.setStyleName("bpmn-user-header-line");
                roleLine.add(userLine);

                Label userHeaderLineLabel = new Label(userProxy.getName());
                userHeaderLineLabel.setTitle(userHeaderLineLabel.getText());
                SimplePanel userHeader = new SimplePanel(userHeaderLineLabel);
                userHeader.setStyleName("bpmn-user-header");
                userHeader.addStyleName("bpmn-header");

                int size = userProxy.getLineSize();
                // Only the first user of the first role keeps its full size; every other user
                // label is 1 px narrower.
                if (!it.hasPrevious() && !itUser.hasPrevious()) {
                    userLine.addStyleName("bpmn-last-component");
                } else {
                    --size;
                }

                String userLineWidth = Integer.toString(size) + "px";
                userLine.setWidth(userLineWidth);

                userLine.add(userHeader);

                if (userProxy.getStyle() != null && !userProxy.getStyle().isEmpty()) {
                    userLine.addStyleName(userProxy.getStyle());
                }
            }
        }

        // Both sides of outerHeader take the rendered height of the role lines that parseRoles
        // built just before.
        outerHeader.setWidth(roleLines.getElement().getOffsetHeight() + "px");
        outerHeader.setHeight(roleLines.getElement().getOffsetHeight() + "px");

        // The offset comes from the header's rendered width: at 400 px it is 180, placing the
        // header at left -180 and top 180.
        int offset = getOffsetBySize(header.getElement().getClientWidth());
        header.getElement().getStyle().setLeft(-offset, Unit.PX);

        header.getElement().getStyle().setTop(offset, Unit.PX);
    }

    /**
     * Builds the same labels as addHeader but in forward list order, testing positions with
     * previousIndex. After next() that is the current element's index, so 0 means the first role
     * or user. User panels take their size as a height and their labels as a width, and no offset
     * placement follows.
     */
    protected void addIe8Header(BpmnRolesProxy rolesProxy) {
        header = createHeader();
        outerHeader.add(header);
        for (ListIterator<BpmnRoleProxy> it = rolesProxy.getRoleProxyList().listIterator(); it.hasNext();) {
            BpmnRoleProxy bpmnRoleProxy = it.next();
            AbsolutePanel roleLine = new AbsolutePanel();
            roleLine.setStyleName("bpmn-header-line");

            SimplePanel roleHeaderLine = new SimplePanel();
            Label roleHeaderLineLabel = new Label(bpmnRoleProxy.getName());
            roleHeaderLineLabel.setTitle(roleHeaderLineLabel.getText());
            roleHeaderLine.add(roleHeaderLineLabel);
            roleHeaderLine.setStyleName("bpmn-role-header");
            roleHeaderLine.addStyleName("bpmn-header");

            int roleHeaderWight = countSizeOfUsers(bpmnRoleProxy.getUserProxies());
            // Every role after the first is 1 px narrower.
            if (it.previousIndex() > 0) {
                --roleHeaderWight;
            }
            String roleHeaderWidth = Integer.toString(roleHeaderWight) + "px";

            roleLine.add(roleHeaderLine, 0, 0);

            header.add(roleLine);

            for (ListIterator<BpmnUserProxy> itUser = bpmnRoleProxy.getUserProxies().listIterator(); itUser.hasNext();) {
                BpmnUserProxy userProxy = itUser.next();
                AbsolutePanel userLine = new AbsolutePanel();
                userLine.setStyleName("bpmn-user-header-line");
                roleLine.add(userLine);

                Label userHeaderLineLabel = new Label(userProxy.getName());
                userHeaderLineLabel.setTitle(userHeaderLineLabel.getText());
                SimplePanel userHeader = new SimplePanel(userHeaderLineLabel);
                userHeader.setStyleName("bpmn-user-header");
                userHeader.addStyleName("bpmn-header");

                int size = userProxy.getLineSize();
                // Every user except the first user of the first role is 1 px smaller.
                if (it.previousIndex() > 0 || itUser.previousIndex() > 0) {
                    --size;
                    --roleHeaderWight;
                }

                String userHeaderWidth = Integer.toString(size) + "px";
                userLine.setHeight(userHeaderWidth);

                userLine.add(userHeader, 0, 0);

                userHeader.getElement().getStyle().setWidth(size, Unit.PX);

                if (userProxy.getStyle() != null && !userProxy.getStyle().isEmpty()) {
                    userLine.addStyleName(userProxy.getStyle());
                }

            }
            roleHeaderLine.setWidth(roleHeaderWidth);
        }
        outerHeader.setWidth(roleLines.getElement().getOffsetHeight() + "px");
        outerHeader.setHeight(roleLines.getElement().getOffsetHeight() + "px");

    }

    public void add(Widget widget) {
        root.add(widget);
    }

    /**
     * Detaches the widget from whatever parent holds it, not only from root.
     */
    public void remove(Widget widget) {
        widget.removeFromParent();
    }

    public Element getCanvas() {
        return root.getElement();
    }

    public GraphProxy getGraph() {
        return graph;
    }

    public String getLanguage()
    {
    	return language;
    }
    
    /**
     * SIMPLE nodes get a StatePresenter. Every other type gets an ImagePresenter with that type's
     * style name and an image URL made of the theme URI, a '/', the url argument and the type's
     * imageUrl.
     */
    public AbstractNodePresenter getPresenter(VBpmnDiagram parent,
                                      NodeProxy model,
                                      String url,
                                      ApplicationConnection connection,
                                      NodeType type, String jsessionId) {
        if(type.equals(NodeType.SIMPLE)) {
            return new StatePresenter(parent, model);
        } else {
            return new ImagePresenter(parent, model, connection.getThemeUri() + '/' + url + type.imageUrl, type.styleName);
        }
    }

    /**
     * Creates or updates one node per JSON entry and returns the ids seen; deleteNodes uses that
     * set to drop nodes absent from this update.
     */
    protected Set<String> parseNodes(String[] nodes, String jsessionId) {
        Set<String> currentNodes = new HashSet<String>();
        List<JSONObject> jsonNodes = getJSONObjects(nodes);

        for (JSONObject jsonNode : jsonNodes) {
            String id = getString(jsonNode, "id");

            NodeProxy node = new NodeProxy(id);
            node.setNodeType(NodeType.fromId(getInt(jsonNode, "nodeType")));

            // A presenter is attached only to a newly added node. When addNode reports false, the
            // node already in the graph is fetched and updated instead, so a changed nodeType on
            // an existing id keeps the old presenter.
            if(graph.addNode(node)) {
                node.setController(
                        getPresenter(
                                this,
                                node, imagesUri,
                                connection,
                                node.getNodeType(), jsessionId));
            } else {
                node = graph.getNode(id);
            }

            // Each entry must carry styles, label, title, parameters, x and y; the getters fail on
            // a missing key.
            node.setStyles(getStringArray(jsonNode, "styles"));
            node.setContent(getString(jsonNode, "label"));
            node.setTitle(getString(jsonNode, "title"));
            node.setParameters(getStringMap(jsonNode, "parameters"));
            node.setX(getInt(jsonNode, "x"));
            node.setY(getInt(jsonNode, "y"));

            // Redraws once all fields are set, for new and existing nodes alike.
            node.getController().reRender();
            currentNodes.add(node.getId());
        }

        return currentNodes;
    }

    protected static JSONObject parseJSON(String json) {
        // Lenient parse; isObject yields null when the text is not a JSON object.
        return JSONParser.parseLenient(json).isObject();
    }

    protected static int getInt(JSONObject object, String key) {
        // The cast truncates toward zero: 12.9 becomes 12 and -3.7 becomes -3.
        return (int) object.get(key).isNumber().doubleValue();
    }

    protected List<JSONObject> getJSONObjects(String[] jsons) {
        List<JSONObject> result = new LinkedList<JSONObject>();

        // Null or empty input gives an empty list, which leads removeArcs and deleteNodes to drop
        // every arc or node.
        if(jsons == null || jsons.length == 0)
            return result;

        for (String json : jsons) {
            result.add(VBpmnDiagram.parseJSON(json));
        }

        return result;
    }

    /**
     * Removes every graph arc whose id is missing from the update and calls onRemove on its
     * controller. The arcs are copied first, so removal does not disturb the collection being
     * walked.
     */
    protected void removeArcs(List<JSONObject> arcs) {
        Set<String> currentArcs = new HashSet<String>();

        for (JSONObject jsonArc : arcs) {
            String id = getString(jsonArc, "id");

            currentArcs.add(id);
        }

        List<ArcProxy> tempArcs = new LinkedList<ArcProxy>(graph.getArcs());
        for (ArcProxy arcProxy : tempArcs) {
            if(!currentArcs.contains(arcProxy.getId())) {
                graph.remove(arcProxy);
                arcProxy.getController().onRemove();
            }
        }
    }

    /**
     * Adds only arcs whose id is not yet in the graph, so styles, parameters and labels of
     * existing arcs are not refreshed. Endpoints are looked up in the graph by fromId and toId,
     * which is why nodes are parsed first.
     */
    protected void parseArcs(List<JSONObject> arcs) {
        for (JSONObject jsonArc : arcs) {
            String id = getString(jsonArc, "id");

            if(graph.containsArc(id))
                continue;

            ArcProxy arc = new ArcProxy(id);
            arc.setStyles(getStringArray(jsonArc, "styles"));
            arc.setParameters(getStringMap(jsonArc, "parameters"));

            // If addArc reports false, the label and a new presenter go to the arc the graph
            // already holds under this id.
            if(!graph.addArc(arc, graph.getNode(getString(jsonArc, "fromId")), graph.getNode(getString(jsonArc, "toId")))) {
                arc = graph.getArc(id);
            }

            arc.setLabel(getString(jsonArc, "label"));

            arc.setController(new ArcPresenter(this, arc));
        }
    }

    /**
     * Fails if the key is missing or its value is not a JSON string.
     */
    protected static String getString(JSONObject object, String key) {
        return object.get(key).isString().stringValue();
    }

    /**
     * Every element must be a JSON string; an empty array gives an empty list.
     */
    protected static List<String> getStringArray(JSONObject object, String key) {
        List<String> list = new ArrayList<String>();
        JSONArray jsonArray = object.get(key).isArray();

        for (int i = 0; i < jsonArray.size(); i++) {
            list.add(jsonArray.get(i).isString().stringValue());
        }

        return list;
    }

    /**
     * Every value in the nested object must be a JSON string; keys are copied unchanged.
     */
    protected static Map<String, String> getStringMap(JSONObject object, String key) {
        Map<String, String> result = new HashMap<String, String>();

        JSONObject jsonMap = object.get(key).isObject();
        Set<String> keySet = jsonMap.keySet();
        for (String jsonKey : keySet) {
            result.put(jsonKey, jsonMap.get(jsonKey).isString().stringValue());
        }

        return result;
    }

    /**
     * Scrolls to 200 px before the node's coordinates, clamped at 0: x 500 gives a scroll of 300,
     * and x 150 gives 0.
     */
    public void focusOnNode(String id) {
        NodeProxy node = graph.getNode(id);

        int x = node.getX();
        int y = node.getY();

        scrollBox.setHorizontalScrollPosition(x > 200 ? x - 200: 0);
        scrollBox.setVerticalScrollPosition(y > 200 ? y - 200: 0);
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);

        // On IE8 and IE9 a width change also re-aligns the header.
        if(BrowserInfo.get().isIE8() || BrowserInfo.get().isIE9()) {
            updateHeaderPosition();
        }
    }

    /**
     * Ignored until updateFromUIDL supplies a connection; otherwise the node id is sent as the
     * nodeClicked variable with the immediate flag set.
     */
    public void nodeClick(NodeProxy node) {
        if (connection == null) {
            return;
        }

        connection.updateVariable(paintableId, NODE_CLICKED, node.getId(), true);
    }

    /**
     * Removes nodes whose id parseNodes did not return and calls onRemove on each one's
     * controller. A copy of the node list is walked, so removal does not disturb iteration.
     */
    protected void deleteNodes(Set<String> currentNodes) {
        List<NodeProxy> tempNodes = new LinkedList<NodeProxy>(graph.getNodes());

        for (NodeProxy nodeProxy : tempNodes) {
            if(!currentNodes.contains(nodeProxy.getId())) {
                graph.remove(nodeProxy);
                nodeProxy.getController().onRemove();
            }
        }
    }

    /**
     * Handles each server update; the order of the steps below matters.
     */
    public void updateFromUIDL(UIDL uidl, ApplicationConnection app, String jsessionId) {
        this.connection = app;
        this.paintableId = uidl.getId();

        if(uidl.hasAttribute(CANVAS_WIDTH)) {
            root.setWidth(Integer.toString(uidl.getIntAttribute(CANVAS_WIDTH)) + "px");
        }

        // Roles are rebuilt only when the variable is present, and parseRoles itself skips
        // unchanged roles.
        if(uidl.hasVariable(ROLES)){
            parseRoles(uidl.getStringVariable(ROLES));
        }

        // imagesUri must be set before parseNodes, which passes it to the presenters of new nodes.
        if(uidl.hasAttribute(IMAGES_URI))
            imagesUri = uidl.getStringAttribute(IMAGES_URI);
        
        if(uidl.hasAttribute(LANGUAGE))
            language = uidl.getStringAttribute(LANGUAGE);

        // Stale arcs go first. Nodes are created or updated next, so parseArcs finds the endpoints
        // it looks up by id. Nodes absent from the update are deleted last.
        final List<JSONObject> arcs = getJSONObjects(uidl.getStringArrayVariable(ARCS));
        removeArcs(arcs);
        final Set<String> currentNodes = parseNodes(uidl.getStringArrayVariable(NODES), jsessionId);
        parseArcs(arcs);
        deleteNodes(currentNodes);

        if(uidl.hasAttribute(FOCUSED_NODE_ID))
            focusOnNode(uidl.getStringAttribute(FOCUSED_NODE_ID));

        // Re-aligns the header after the changes above.
        updateHeaderPosition();
    }
}
