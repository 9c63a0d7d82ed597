/*
 * Unit tests of BpmnDiagram with no browser. Each test starts from a two-node, one-arc example
 * repository, then paints the diagram into a recording PaintTarget or feeds it client variables,
 * and checks what comes out. paint captures every addVariable and addAttribute by name, so a test
 * reads painted values from a map. The repository test attaches the diagram to a UI so the
 * connector tracker can report it dirty. The session test installs a fake current request and
 * removes it afterwards.
 */
package com.vaadin.bpmn;

import com.vaadin.bpmn.client.NodeType;
import com.vaadin.bpmn.entities.BpmnUser;
import com.vaadin.bpmn.example.ExampleArc;
import com.vaadin.bpmn.example.ExampleNode;
import com.vaadin.bpmn.example.ExampleRepository;
import com.vaadin.server.PaintTarget;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.ui.UI;
import com.vaadin.util.CurrentInstance;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BpmnDiagramTest {
    private final ExampleRepository repository = new ExampleRepository();
    private final BpmnDiagram<ExampleNode, ExampleArc> diagram = new BpmnDiagram<>();
    private ExampleNode start;
    private ExampleNode check;

    @Before
    public void setUp() {
        // Both nodes go in before the arc that joins them. start has a null label, which the paint
        // test expects to arrive as an empty string.
        start = repository.add(new ExampleNode("start", NodeType.START, null, 100, 60));
        check = repository.add(new ExampleNode("check", NodeType.SIMPLE, "Check", 250, 60));
        ExampleArc arc = repository.add(new ExampleArc("a1", "go", start, check));
        // getParametrs returns the arc's live map, so this entry is part of what paint sends.
        arc.getParametrs().put("lineColor", "red");
        diagram.setRepository(repository);
        diagram.setLanguage("en");
    }

    /** What paintContent hands to the target, by variable or attribute name. */
    private Map<String, Object> paint() throws Exception {
        Map<String, Object> sent = new HashMap<>();
        // A dynamic proxy implements PaintTarget; every call returns null, and only the two
        // recording methods store anything.
        PaintTarget target = (PaintTarget) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PaintTarget.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addVariable")) {
                        // For addVariable the name is the second argument and the value the third;
                        // for addAttribute they are the first and second. A later call with the
                        // same name overwrites the earlier one.
                        sent.put((String) args[1], args[2]);
                    } else if (method.getName().equals("addAttribute")) {
                        sent.put((String) args[0], args[1]);
                    }
                    return null;
                });
        diagram.paintContent(target);
        return sent;
    }

    @Test
    public void paintSendsNodesAndArcsAsJson() throws Exception {
        Map<String, Object> sent = paint();
        // Nodes and arcs arrive as arrays of JSON strings, one per entity, in repository order.
        String[] nodes = (String[]) sent.get("nodes");
        assertEquals(2, nodes.length);
        JSONObject first = JSONObject.fromObject(nodes[0]);
        assertEquals("start", first.getString("id"));
        assertEquals(1, first.getInt("nodeType"));
        assertEquals("", first.getString("label"));
        assertEquals(100, first.getInt("x"));
        assertEquals("Check", JSONObject.fromObject(nodes[1]).getString("label"));

        JSONObject arc = JSONObject.fromObject(((String[]) sent.get("arcs"))[0]);
        assertEquals("start", arc.getString("fromId"));
        assertEquals("check", arc.getString("toId"));
        assertEquals("go", arc.getString("label"));
        assertEquals("red", arc.getJSONObject("parameters").getString("lineColor"));

        assertEquals("../../resources/images/", sent.get("imagesUri"));
        // Without setCanvasWidth the width goes out as 0, and without setRoles no roles entry is
        // written at all.
        assertEquals(0, sent.get("canvasWidth"));
        assertEquals("en", sent.get("language"));
        assertFalse(sent.containsKey("roles"));
    }

    @Test
    public void rolesAndCanvasWidthAreSent() throws Exception {
        Map<String, List<BpmnUser>> roles = new LinkedHashMap<>();
        // A LinkedHashMap keeps role order, which the indexed assertions below rely on. Office,
        // with no users, is still sent as a role.
        roles.put("Sales", Arrays.asList(new BpmnUser("Anna", "lane-a", 100), new BpmnUser("Boris", null, null)));
        roles.put("Office", Collections.emptyList());
        diagram.setRoles(roles);
        diagram.setCanvasWidth(1200);

        Map<String, Object> sent = paint();
        JSONArray sentRoles = JSONArray.fromObject(sent.get("roles"));
        assertEquals(2, sentRoles.size());
        JSONObject sales = sentRoles.getJSONObject(0);
        assertEquals("Sales", sales.getString("name"));
        assertEquals(JSONObject.fromObject("{\"name\":\"Anna\",\"style\":\"lane-a\",\"lineSize\":100}"),
                sales.getJSONArray("users").getJSONObject(0));
        // Boris, with null style and line size, comes out with only his name.
        assertEquals(JSONObject.fromObject("{\"name\":\"Boris\"}"), sales.getJSONArray("users").getJSONObject(1));
        assertEquals("Office", sentRoles.getJSONObject(1).getString("name"));
        assertEquals(1200, sent.get("canvasWidth"));
    }

    @Test
    public void focusGoesOutInOnePaintOnly() throws Exception {
        // The first paint consumes the focus, so the next paint carries no focusedNodeId.
        diagram.focusOn(check);
        assertEquals("check", paint().get("focusedNodeId"));
        assertFalse(paint().containsKey("focusedNodeId"));
    }

    @Test
    public void nodeClickReachesListenersUntilRemoved() {
        List<ExampleNode> clicked = new ArrayList<>();
        BpmnDiagram.NodeClickListener<ExampleNode> listener = event -> clicked.add(event.getNode());
        diagram.addListener(listener);
        // The click arrives as the variable nodeClicked holding a node id, and the listener
        // receives the repository's node with that id.
        diagram.changeVariables(diagram, Collections.singletonMap("nodeClicked", "check"));
        assertEquals(Collections.singletonList(check), clicked);

        diagram.removeListener(listener);
        diagram.changeVariables(diagram, Collections.singletonMap("nodeClicked", "start"));
        assertEquals(1, clicked.size());
    }

    @Test
    public void repositoryChangesMarkTheDiagramForRepaint() {
        UI ui = new UI() {
            @Override
            protected void init(VaadinRequest request) {
            }
        };
        ui.setContent(diagram);
        ExampleNode end = new ExampleNode("end", NodeType.END, "End", 400, 60);
        ExampleArc arc = new ExampleArc("a2", "", check, end);
        // Each arc is added after its head node and removed before it, so the head is in the
        // repository while the arc exists.
        Runnable[] changes = {() -> repository.add(end), () -> repository.add(arc),
                () -> repository.remove(arc), () -> repository.remove(end)};
        for (Runnable change : changes) {
            // Marking the diagram clean before each change shows that this change alone made it
            // dirty.
            ui.getConnectorTracker().markClean(diagram);
            change.run();
            assertTrue(ui.getConnectorTracker().isDirty(diagram));
        }
    }

    @Test
    public void responseCarriesTheHttpSessionId() {
        // Every HttpSession method answers S-42 and every request method answers the session, so
        // getSession yields it and getId gives S-42.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpSession.class}, (proxy, method, args) -> "S-42");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> session);
        CurrentInstance.set(VaadinRequest.class, new VaadinServletRequest(request, null));
        try {
            diagram.beforeClientResponse(true);
            assertEquals("S-42", diagram.getState().jsessionId);
        } finally {
            // Clearing the current request in finally keeps it from reaching other tests on this
            // thread.
            CurrentInstance.set(VaadinRequest.class, null);
        }
    }
}
