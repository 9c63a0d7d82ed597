/*
 * Server-side Vaadin legacy component that shows a process diagram held in a BpmnRepository and
 * reports node clicks back to the server. setRepository must come before the first paint, because
 * paintContent reads every node and arc from the repository. It also installs listeners on the
 * repository so that any added or removed node or arc marks the component dirty. On the next
 * paint, nodes and arcs are sent as arrays of JSON strings, roles as one JSON string, and display
 * settings as attributes. A "nodeClicked" variable coming from the client is turned into a
 * NodeClickEvent, which goes to listeners registered with addListener.
 */
package com.vaadin.bpmn;

import com.haulmont.cuba.web.auth.RequestContext;
import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.bpmn.client.BpmnDiagramState;
import com.vaadin.bpmn.entities.Arc;
import com.vaadin.bpmn.entities.BpmnUser;
import com.vaadin.bpmn.entities.Node;
import com.vaadin.bpmn.listeners.ArcChangedListener;
import com.vaadin.bpmn.listeners.NodeChangedListener;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.LegacyComponent;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@JavaScript({"vaadin://resources/js/dom.jsPlumb-1.6.4.js", "vaadin://resources/js/bpmn-diagram.js", "vaadin://resources/js/hyphenate.js"})
@StyleSheet({"vaadin://resources/css/bpmn-diagram.css"})
public class BpmnDiagram<N extends Node, A extends Arc> extends AbstractComponent implements LegacyComponent {
    private static final long serialVersionUID = 1L;
    // Sent as the "imagesUri" attribute on every paint while it is non-null; the default is a
    // relative path.
    protected String imagesUri = "../../resources/images/";
    protected Map<String, List<BpmnUser>> userAndRoles;
    // Sent on every paint; 0 until setCanvasWidth is called.
    protected int canvasWidth = 0;
    // One-shot focus request: paintContent sends it once and then clears it.
    protected String focusedNodeId;
    protected BpmnRepository<N, A> repository;
    protected String language;

    public BpmnDiagram() {
        setWidth("100%");
        setHeight("100%");
    }

    public BpmnRepository<N, A> getRepository() {
        return repository;
    }

    // Each setter on the repository replaces the single listener it holds, so the diagram set last
    // is the one that receives its change notifications.
    public void setRepository(BpmnRepository<N, A> repository) {
        this.repository = repository;
        addListersOnRepository(repository);
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    // All four listeners ignore which node or arc changed and simply mark the whole diagram dirty,
    // so the next paint reserializes everything.
    protected void addListersOnRepository(BpmnRepository<N, A> repository) {
        repository.setArcAddedListener(new ArcChangedListener<A>() {
            @Override
            public void arcChanged(A arc) {
                refreshDiagram();
            }
        });
        repository.setArcRemovedListener(new ArcChangedListener<A>() {
            @Override
            public void arcChanged(A arc) {
                refreshDiagram();
            }
        });
        repository.setNodeAddedListener(new NodeChangedListener<N>() {
            @Override
            public void nodeChanged(N node) {
                refreshDiagram();
            }
        });
        repository.setNodeRemovedListener(new NodeChangedListener<N>() {
            @Override
            public void nodeChanged(N node) {
                refreshDiagram();
            }
        });
    }

    public void addListener(NodeClickListener<N> listener) {
        // NODE_CLICK_METHOD tells the component's event router which listener method to call when
        // a NodeClickEvent is fired.
        addListener(NodeClickEvent.class, listener, NODE_CLICK_METHOD);
    }

    public void removeListener(NodeClickListener listener) {
        removeListener(NodeClickEvent.class, listener, NODE_CLICK_METHOD);
    }

    protected void fireNodeClickEvent(N node) {
        fireEvent(new NodeClickEvent<N>(this, node));
    }

    public void focusOn(N node) {
        focusedNodeId = node.getId();
    }

    // Serializes each node on its own, in repository order, so the client receives one JSON string
    // per node rather than one JSON array.
    public String[] nodesToJSON() {
        List<String> list = new ArrayList<String>();
        for (Node node : repository.getNodes()) {
            list.add(BpmnJSONHelper.toJSON(node).toString());
        }
        return list.toArray(new String[list.size()]);
    }

    public void setRoles(Map<String, List<BpmnUser>> userAndRoles) {
        this.userAndRoles = userAndRoles;
    }

    public Map<String, List<BpmnUser>> getRoles() {
        return userAndRoles;
    }

    // The client sends the id of the clicked node as the "nodeClicked" string; the node is looked
    // up in the repository before the event fires. requestRepaint runs whether or not a click was
    // present.
    public void changeVariables(Object source, Map<String, Object> variables) {
        Set<String> keys = new HashSet<String>(variables.keySet());
        if (keys.contains("nodeClicked")) {
            keys.remove("nodeClicked");
            String nodeId = (String) variables.get("nodeClicked");
            fireNodeClickEvent(repository.getNodeById(nodeId));
        }
        requestRepaint();
    }

    public void refreshDiagram() {
        markAsDirty();
    }

    // Nodes and arcs are always sent. Roles, imagesUri, focusedNodeId and language are sent only
    // when they are non-null, and canvasWidth is always sent.
    public void paintContent(PaintTarget target) throws PaintException {
        target.addVariable(this, "nodes", nodesToJSON());
        target.addVariable(this, "arcs", arcsToJSON());
        if (userAndRoles != null) {
            target.addVariable(this, "roles", rolesToJSON());
        }
        if (imagesUri != null) {
            target.addAttribute("imagesUri", imagesUri);
        }
        if (focusedNodeId != null) {
            target.addAttribute("focusedNodeId", focusedNodeId);
            // Clearing it here means a focusOn call affects only the very next paint.
            focusedNodeId = null;
        }
        target.addAttribute("canvasWidth", canvasWidth);
        if (language != null) {
            target.addAttribute("language", language);
        }
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    // Builds one JSON array with an object per role. For example, {"manager": [u1]} becomes
    // [{"name":"manager","users":[u1.toJson()]}]. It is only called when userAndRoles is non-null.
    protected String rolesToJSON() {
        JSONArray rolesArray = new JSONArray();
        for (Map.Entry<String, List<BpmnUser>> key : userAndRoles.entrySet()) {
            JSONObject jsonRole = new JSONObject();
            jsonRole.put("name", key.getKey());
            JSONArray arrayUsers = new JSONArray();
            for (BpmnUser bpmnUser : key.getValue()) {
                arrayUsers.add(bpmnUser.toJson());
            }
            jsonRole.put("users", arrayUsers);
            rolesArray.add(jsonRole);
        }
        return rolesArray.toString();
    }

    // Unlike nodes, arcs need the repository so that their tail and head node ids can be resolved.
    protected String[] arcsToJSON() {
        List<String> list = new ArrayList<String>();
        for (Arc arc : repository.getArcs()) {
            list.add(BpmnJSONHelper.toJSON(arc, repository).toString());
        }
        return list.toArray(new String[list.size()]);
    }

    public static class NodeClickEvent<N extends Node> extends Component.Event {
        protected N node;

        public NodeClickEvent(Component source, N node) {
            super(source);
            this.node = node;
        }

        public N getNode() {
            return node;
        }
    }

    public static interface NodeClickListener<N extends Node> extends Serializable {
        public void nodeClick(NodeClickEvent<N> event);
    }

    private static final Method NODE_CLICK_METHOD;

    static {
        // The method is resolved once, when the class loads. If it cannot be found, a
        // RuntimeException is thrown and the class fails to initialize.
        try {
            NODE_CLICK_METHOD = NodeClickListener.class
                    .getDeclaredMethod("nodeClick", NodeClickEvent.class);
        } catch (NoSuchMethodException e) {
            // This should never happen
            throw new RuntimeException("Internal error finding methods in nodeClick");
        }
    }

    @Override
    protected BpmnDiagramState getState() {
        return (BpmnDiagramState) super.getState();
    }

    @Override
    public void beforeClientResponse(boolean initial) {
        // Reads the current session id from the request context, so an active request is required.
        // The connector passes this value on to the client widget.
        getState().jsessionId = RequestContext.get().getRequest().getSession().getId();
        super.beforeClientResponse(initial);
    }
}
