// Part of the stand-in for Jira: the host that loads the plug-in from its descriptor and serves it on localhost.
package jirastandin.host;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import jirastandin.InMemoryJira;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts an in-memory Jira on localhost and serves the plug-in's servlet and REST modules under /jira, as Jira would.
 * Settings (system properties): jira.port (default 2990), jira.data (default stubs/sample-data.json).
 */
public final class JiraHost {
    private static final Logger LOG = Logger.getLogger(JiraHost.class);
    private static final String PLUGIN_PACKAGE = "com.valnelia.jira.app";
    /** Jersey warns that resource instances are no providers: true, and no fault. */
    private static final java.util.logging.Logger PROVIDERS_LOG = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    private final Server server;
    private final AnnotationConfigApplicationContext context;

    private JiraHost(Server server, AnnotationConfigApplicationContext context) {
        this.server = server;
        this.context = context;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("jira.port", 2990);
        Path data = Paths.get(System.getProperty("jira.data", "stubs/sample-data.json"));
        JiraHost host = start(port, data, new InMemoryJira.UnlicensedPluginLicenseManager());
        LOG.info("Jira stand-in is up at http://localhost:" + host.getPort() + "/jira");
        host.server.join();
    }

    /** Starts the host on the given port of the loopback address (0: a free port). */
    public static JiraHost start(int port, Path dataFile, PluginLicenseManager pluginLicenseManager) throws Exception {
        PROVIDERS_LOG.setLevel(java.util.logging.Level.SEVERE);
        InMemoryJira jira = InMemoryJira.load(dataFile);
        Element plugin = readDescriptor();
        String i18n = "";
        for (Element resource : children(plugin, "resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                i18n = resource.getAttribute("location");
            }
        }

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        for (Object component : jira.components(i18n)) {
            context.getBeanFactory().registerSingleton(component.getClass().getName(), component);
        }
        context.getBeanFactory().registerSingleton("pluginLicenseManager", pluginLicenseManager);
        ComponentAccessor.initialiseWorker(new ComponentAccessor.Worker() {
            @Override
            public <T> T getComponent(Class<T> componentClass) {
                return context.getBean(componentClass);
            }
        });
        // Plug-in classes are found by a Spring scan of one package and wired from the registered
        // components, not loaded as an OSGi bundle from the descriptor as Jira loads them.
        context.scan(PLUGIN_PACKAGE);
        context.refresh();
        AutowireCapableBeanFactory beanFactory = context.getAutowireCapableBeanFactory();

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/jira");
        handler.addFilter(new FilterHolder(new BasicAuthFilter(jira)), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Jira's login form and dashboard are replaced here by a servlet that only asks for Basic
        // credentials and then redirects or prints a fixed page.
        handler.addServlet(new ServletHolder(new LoginServlet()), "/login.jsp");
        handler.addServlet(new ServletHolder(new LoginServlet()), "/secure/Dashboard.jspa");
        for (Element servlet : children(plugin, "servlet")) {
            HttpServlet instance = (HttpServlet) beanFactory.createBean(Class.forName(servlet.getAttribute("class")));
            for (Element urlPattern : children(servlet, "url-pattern")) {
                handler.addServlet(new ServletHolder(servlet.getAttribute("key"), instance),
                        "/plugins/servlet" + urlPattern.getTextContent().trim());
            }
        }
        for (Element rest : children(plugin, "rest")) {
            ResourceConfig resourceConfig = new ResourceConfig().register(JacksonFeature.class);
            for (Element restPackage : children(rest, "package")) {
                ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
                scanner.addIncludeFilter(new AnnotationTypeFilter(javax.ws.rs.Path.class));
                for (BeanDefinition resource : scanner.findCandidateComponents(restPackage.getTextContent().trim())) {
                    resourceConfig.register(beanFactory.createBean(Class.forName(resource.getBeanClassName())));
                }
            }
            handler.addServlet(new ServletHolder(rest.getAttribute("key"), new ServletContainer(resourceConfig)),
                    "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        }

        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setHandler(handler);
        server.start();
        return new JiraHost(server, context);
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
    }

    private static Element readDescriptor() throws Exception {
        try (InputStream descriptor = JiraHost.class.getClassLoader().getResourceAsStream("atlassian-plugin.xml")) {
            if (descriptor == null) {
                throw new IllegalStateException("atlassian-plugin.xml is not on the classpath");
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor);
            return document.getDocumentElement();
        }
    }

    private static Iterable<Element> children(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        java.util.List<Element> elements = new java.util.ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getParentNode() == parent) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }
}
