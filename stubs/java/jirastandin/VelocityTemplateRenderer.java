// Part of the stand-in for Jira: renders the plug-in's Velocity templates from the class path.
package jirastandin;

import com.atlassian.templaterenderer.RenderingException;
import com.atlassian.templaterenderer.TemplateRenderer;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public final class VelocityTemplateRenderer implements TemplateRenderer {
    private final VelocityEngine engine = new VelocityEngine();

    VelocityTemplateRenderer() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        // as Velocity 1.x in Jira: whitespace kept as it was, and #if on an empty string or list is true
        engine.setProperty(RuntimeConstants.SPACE_GOBBLING, "bc");
        engine.setProperty(RuntimeConstants.CHECK_EMPTY_OBJECTS, false);
        engine.init();
    }

    /** Renders the template (a class path resource such as "templates/userexport.vm") with the context. */
    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer)
            throws RenderingException, IOException {
        try {
            VelocityContext velocityContext = new VelocityContext(context == null ? new HashMap<>() : new HashMap<>(context));
            engine.getTemplate(templateName, "UTF-8").merge(velocityContext, writer);
        } catch (VelocityException e) {
            throw new RenderingException(e);
        }
        writer.flush();
    }
}
