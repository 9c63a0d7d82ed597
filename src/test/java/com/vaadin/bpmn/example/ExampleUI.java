/*
 * Builds a seven-step order process in an ExampleRepository and hands it to a BpmnDiagram with two
 * roles of lanes, a language and a canvas width, laid out under a toolbar. A click on a node
 * updates the label and focuses that node. The two buttons add and remove one extra node with its
 * arc. start runs the UI's servlet in embedded Jetty and is used both by main and by the browser
 * test.
 */
package com.vaadin.bpmn.example;

import com.vaadin.annotations.Theme;
import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.annotations.Widgetset;
import com.vaadin.bpmn.BpmnDiagram;
import com.vaadin.bpmn.client.NodeType;
import com.vaadin.bpmn.entities.BpmnUser;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The example: a small order process in a BpmnDiagram, served on http://localhost:8080/. */
@Theme("valo")
@Widgetset("com.vaadin.bpmn.BpmnDiagramWidgetset")
public class ExampleUI extends UI {
    final ExampleRepository repository = new ExampleRepository();
    final BpmnDiagram<ExampleNode, ExampleArc> diagram = new BpmnDiagram<>();
    final Label clicked = new Label("Click a node");
    ExampleNode added;
    ExampleArc addedArc;

    @Override
    protected void init(VaadinRequest request) {
        // The lane classes named by the BpmnUser styles below get their colours here.
        Page.getCurrent().getStyles().add(".lane-sales{background-color:#e3effc}"
                + ".lane-support{background-color:#fdf3dc}.lane-office{background-color:#e5f5e3}");
        ExampleNode start = repository.add(new ExampleNode("start", NodeType.START, "Order received", 100, 60));
        ExampleNode check = repository.add(new ExampleNode("check", NodeType.SIMPLE, "Check the order", 340, 60));
        ExampleNode decide = repository.add(new ExampleNode("decide", NodeType.DECISION, "In stock?", 580, 60));
        ExampleNode assign = repository.add(new ExampleNode("assign", NodeType.IS_ROLE_ASSIGNED, "Clerk assigned?", 820, 180));
        ExampleNode fork = repository.add(new ExampleNode("fork", NodeType.FORK, "Split", 1060, 180));
        ExampleNode ship = repository.add(new ExampleNode("ship", NodeType.SIMPLE, "Ship the goods", 1300, 310));
        ExampleNode end = repository.add(new ExampleNode("end", NodeType.END, "Done", 1540, 310));
        check.title = "Sales checks every order";
        check.styles.add("example-check");
        ship.parameters.put("tiedOut", "true");
        repository.add(new ExampleArc("a1", "new order", start, check));
        // Arc parameters are strings. lineColor, lineWidth and labelLocation show in the browser
        // test as stroke colour, stroke width and a label placed near the target.
        repository.add(new ExampleArc("a2", "checked", check, decide)).parameters.put("lineColor", "#1f6fb2");
        ExampleArc yes = repository.add(new ExampleArc("a3", "yes", decide, assign));
        yes.parameters.put("lineWidth", "2");
        yes.parameters.put("labelLocation", "end");
        repository.add(new ExampleArc("a4", "assigned", assign, fork));
        repository.add(new ExampleArc("a5", "pack", fork, ship));
        repository.add(new ExampleArc("a6", "shipped", ship, end)).parameters.put("lineColor", "#2e7d32");

        // The LinkedHashMap's insertion order is the order of roles and lanes: Anna, Boris, then
        // Clara, with line sizes 120, 120 and 140.
        Map<String, List<BpmnUser>> roles = new LinkedHashMap<>();
        roles.put("Sales", Arrays.asList(new BpmnUser("Anna", "lane-sales", 120),
                new BpmnUser("Boris", "lane-support", 120)));
        roles.put("Warehouse", Arrays.asList(new BpmnUser("Clara", "lane-office", 140)));
        diagram.setRepository(repository);
        diagram.setRoles(roles);
        diagram.setLanguage("en");
        diagram.setCanvasWidth(2000);
        // The cast names the listener type the lambda implements.
        diagram.addListener((BpmnDiagram.NodeClickListener<ExampleNode>) event -> {
            clicked.setValue("Clicked: " + event.getNode().getLabel());
            diagram.focusOn(event.getNode());
        });

        // The button disables itself and is enabled again only by Remove node, so at most one node
        // with id extra exists at a time.
        Button add = new Button("Add node", e -> {
            added = repository.add(new ExampleNode("extra", NodeType.SIMPLE, "Extra step", 580, 310));
            addedArc = repository.add(new ExampleArc("extra-arc", "extra", check, added));
            e.getButton().setEnabled(false);
        });
        Button remove = new Button("Remove node", e -> {
            // The arc goes before its head node, so no arc is left pointing at a removed node.
            repository.remove(addedArc);
            repository.remove(added);
            add.setEnabled(true);
        });
        VerticalLayout layout = new VerticalLayout(new HorizontalLayout(add, remove, clicked), diagram);
        layout.setSizeFull();
        // The diagram takes all the height left under the toolbar.
        layout.setExpandRatio(diagram, 1);
        setContent(layout);
    }

    @VaadinServletConfiguration(ui = ExampleUI.class, productionMode = false)
    public static class Servlet extends VaadinServlet {
    }

    /**
     * Starts the server and returns it. Port 0 lets Jetty pick a free port, which the caller reads
     * from the connector.
     */
    public static Server start(int port) throws Exception {
        // SESSIONS gives the context the HTTP sessions that Vaadin needs.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // Every path goes to the Vaadin servlet.
        context.addServlet(Servlet.class, "/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // join blocks until the server stops.
        start(8080).join();
    }
}
