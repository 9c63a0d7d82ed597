/*
 * Runs the example UI in an embedded Jetty server on a free port and drives it with headless
 * Chromium through Selenium. Before each test the page is reloaded, and the test waits until all
 * six arcs are drawn and every node image has loaded before checking the rendered DOM. Server-side
 * changes go through onServer, which locks the newest recorded session, changes its newest UI and
 * clicks a node so the browser fetches the change. The browser and server are shared by all tests
 * and stopped once at the end.
 */
package com.vaadin.bpmn.example;

import com.vaadin.bpmn.BpmnDiagram;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The example in headless Chromium: what a user sees and does. */
public class ExampleBrowserTest {
    private static Server server;
    private static WebDriver driver;
    private static String url;
    private static final List<VaadinSession> sessions = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets Jetty pick a free port, and the URL is built from the port actually bound.
        server = ExampleUI.start(0);
        url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        // The sessions, so that a test can change the diagram on the server as the application would.
        Method getService = VaadinServlet.class.getDeclaredMethod("getService");
        // Every new session is recorded, so onServer can take the one opened by the current page
        // as the last entry.
        getService.setAccessible(true);
        ((VaadinService) getService.invoke(((ServletContextHandler) server.getHandler()).getServletHandler()
                .getServlets()[0].getServlet())).addSessionInitListener(event -> sessions.add(event.getSession()));

        ChromeOptions options = new ChromeOptions();
        // The Chromium and chromedriver paths are fixed. The window size sets the viewport that
        // the scroll and position assertions below depend on.
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--no-first-run", "--window-size=1024,700",
                "--user-data-dir=" + Files.createTempDirectory("chromium"));
        driver = new ChromeDriver(new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
    }

    @AfterClass
    public static void stop() throws Exception {
        driver.quit();
        server.stop();
    }

    @Before
    public void open() {
        driver.get(url);
        // Six connectors match the six arcs of ExampleUI. A naturalWidth of 40 on every image
        // shows the node images have loaded, not just been inserted.
        waitUntil(() -> connectors().size() == 6 && images().stream().allMatch(i -> attr(i, "naturalWidth").equals("40")));
    }

    private void waitUntil(java.util.function.BooleanSupplier condition) {
        // Stale elements are ignored because the diagram may redraw and replace nodes between the
        // lookup and the check.
        new WebDriverWait(driver, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class)
                .until(d -> condition.getAsBoolean());
    }

    private List<WebElement> all(String css) {
        return driver.findElements(By.cssSelector(css));
    }

    private List<WebElement> connectors() {
        return all("svg._jsPlumb_connector");
    }

    private List<WebElement> images() {
        return all("img.bpmn-image");
    }

    private List<String> texts(String css) {
        return all(css).stream().map(e -> attr(e, "textContent")).collect(Collectors.toList());
    }

    private String attr(WebElement element, String property) {
        // Reads a DOM property, not an HTML attribute, so values such as textContent and
        // naturalWidth are live. String.valueOf turns a missing property into the text null.
        return String.valueOf(element.getDomProperty(property));
    }

    private WebElement label(String text) {
        // Matches an overlay whose whole text equals the given label. findElement throws if there
        // is none, which is how a bare call to label works as an assertion.
        return driver.findElement(By.xpath("//div[contains(@class,'_jsPlumb_overlay')][.='" + text + "']"));
    }

    @Test
    public void drawsNodesArcsAndLanes() {
        // Seven elements stand for the seven example nodes: the two SIMPLE ones are drawn as
        // states with labels, and the other five as images.
        assertEquals(7, all(".bpmn-element").size());
        assertEquals(List.of("Check the order", "Ship the goods"), texts(".bpmn-state .bpmn-state-label"));
        WebElement check = driver.findElement(By.cssSelector(".bpmn-state.example-check"));
        assertEquals("Sales checks every order", check.getAttribute("title"));
        assertEquals(List.of("Order received", "In stock?", "Clerk assigned?", "Split", "Done"), texts(".bpmn-image-label"));
        assertTrue(attr(images().get(0), "src").endsWith("/VAADIN/resources/images/bpmn-start.png"));
        assertEquals(List.of("bpmn-start", "bpmn-decision", "bpmn-is-role-assigned", "bpmn-fork", "bpmn-end"),
                images().stream().map(i -> i.getAttribute("class").split(" ")[1]).collect(Collectors.toList()));

        // Each arc is a line and an arrow head, with its label.
        assertEquals(12, all("svg._jsPlumb_connector path").size());
        // Twelve paths are six arcs, each with a line and an arrow head. Only arc a2 sets
        // lineColor #1f6fb2, and only a3 sets lineWidth 2.
        assertEquals("#1f6fb2", all("svg._jsPlumb_connector path[stroke='#1f6fb2']").get(0).getAttribute("stroke"));
        assertEquals(1, all("svg._jsPlumb_connector path[stroke-width='2']").size());
        assertTrue("the label of an arc with labelLocation end sits by its target",
                label("yes").getRect().getX() > driver.findElement(By.cssSelector("img.bpmn-decision")).getRect().getX() + 100);
        assertEquals("en", label("new order").getAttribute("lang"));
        assertEquals("2000px", driver.findElement(By.className("bpmn-main-panel-root")).getCssValue("width"));

        // Lanes by user, in role order, with the header naming roles and users.
        List<WebElement> lanes = all(".bpmn-user-line");
        int top = lanes.get(0).getRect().getY();
        // Lane bottoms, measured from the first lane's top, accumulate the line sizes 120, 120 and
        // 140, giving 120, 240 and 380.
        assertEquals(List.of(120, 240, 380), lanes.stream().map(l -> l.getRect().getY() + l.getRect().getHeight() - top)
                .collect(Collectors.toList()));
        assertTrue(texts(".bpmn-header").containsAll(List.of("Sales", "Warehouse", "Anna", "Boris", "Clara")));
        // An arc label takes the colour of the lane its node sits in.
        assertEquals(lanes.get(0).getCssValue("background-color"), label("checked").getCssValue("background-color"));
        assertEquals(lanes.get(1).getCssValue("background-color"), label("pack").getCssValue("background-color"));
    }

    @Test
    public void clickReachesListenerAndFocusesTheNode() {
        WebElement lane = all(".bpmn-user-line").get(0);
        driver.findElement(By.cssSelector("img.bpmn-is-role-assigned")).click();
        waitUntil(() -> texts(".v-label").contains("Clicked: Clerk assigned?"));
        JavascriptExecutor js = (JavascriptExecutor) driver;
        // The click makes the listener call focusOn, after which scrollLeft is expected to reach
        // 620; the header's left follows by the same amount.
        waitUntil(() -> js.executeScript("return document.querySelector('.v-bpmn-diagram').scrollLeft").equals(620L));
        assertEquals("620px", driver.findElement(By.className("bpmn-outer-header")).getCssValue("left"));
        // The same roles painted again leave the lanes in place.
        assertTrue(lane.isDisplayed());
    }

    @Test
    public void addedNodeShowsAndRemovedNodeGoes() {
        // Add node puts in the extra node and an arc from check, so a seventh connector and the
        // extra label appear. Remove node takes both out again.
        driver.findElement(By.xpath("//div[@role='button'][.='Add node']")).click();
        waitUntil(() -> texts(".bpmn-state-label").contains("Extra step") && connectors().size() == 7);
        label("extra");
        driver.findElement(By.xpath("//div[@role='button'][.='Remove node']")).click();
        waitUntil(() -> !texts(".bpmn-state-label").contains("Extra step") && connectors().size() == 6);
        assertEquals(7, all(".bpmn-element").size());
        assertTrue(!texts("._jsPlumb_overlay").contains("extra"));
    }

    /** Changes this page's UI on the server as the application would; the change goes out with the next response. */
    private void onServer(Consumer<ExampleUI> change) {
        // The last recorded session is taken as the current page's, and within it the UI with the
        // highest id.
        VaadinSession session = sessions.get(sessions.size() - 1);
        // The session lock must be held while a UI is changed outside a request.
        session.lock();
        try {
            change.accept((ExampleUI) session.getUIs().stream().max(Comparator.comparingInt(UI::getUIId)).get());
        } finally {
            session.unlock();
        }
        // A click makes the browser send a request, and the pending change goes out with its
        // response.
        driver.findElement(By.cssSelector("img.bpmn-start")).click();
    }

    @Test
    public void drawsADiagramWithoutRolesOrLanguage() {
        onServer(ui -> {
            BpmnDiagram<ExampleNode, ExampleArc> plain = new BpmnDiagram<>();
            plain.setRepository(ui.repository);
            ((VerticalLayout) ui.getContent()).replaceComponent(ui.diagram, plain);
        });
        // With no roles no lane is drawn, and with no language the label's lang is empty.
        waitUntil(() -> all(".bpmn-user-line").isEmpty() && connectors().size() == 6);
        assertEquals("", label("new order").getAttribute("lang"));
    }

    @Test
    public void refreshRedrawsAChangedNodeWithItsArcs() {
        long tallArcs = connectors().stream().filter(c -> c.getRect().getHeight() > 100).count();
        onServer(ui -> {
            ExampleNode check = ui.repository.getNodeById("check");
            check.label = "Check again";
            // The fields are set directly and no listener is told; refreshDiagram is what sends
            // the new label and position.
            check.y = 180;
            ui.diagram.refreshDiagram();
        });
        waitUntil(() -> texts(".bpmn-state-label").contains("Check again"));
        WebElement check = driver.findElement(By.cssSelector(".bpmn-state.example-check"));
        // The node's centre must sit at y 180, within 1px, below the panel top, because example
        // nodes are placed by their centre.
        assertEquals(180, check.getRect().getY() + check.getRect().getHeight() / 2
                - driver.findElement(By.className("bpmn-main-panel-root")).getRect().getY(), 1);
        // The arcs into and out of it now bend down to it.
        assertEquals(tallArcs + 2, connectors().stream().filter(c -> c.getRect().getHeight() > 100).count());
    }
}
