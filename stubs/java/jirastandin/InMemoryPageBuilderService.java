// Part of the stand-in for Jira: web resources; the required ones are only recorded.
package jirastandin;

import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InMemoryPageBuilderService implements PageBuilderService, WebResourceAssembler, RequiredResources {
    private final Set<String> required = Collections.synchronizedSet(new LinkedHashSet<>());

    @Override
    public WebResourceAssembler assembler() {
        return this;
    }

    @Override
    public RequiredResources resources() {
        return this;
    }

    @Override
    public RequiredResources requireWebResource(String moduleCompleteKey) {
        required.add(moduleCompleteKey);
        return this;
    }

    /** The web resources required so far, in the order first required. */
    public List<String> requiredWebResources() {
        synchronized (required) {
            return new ArrayList<>(required);
        }
    }
}
