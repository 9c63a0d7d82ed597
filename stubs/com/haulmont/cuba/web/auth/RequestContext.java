/*
 * Stand-in for the host platform's RequestContext, which no registry serves. It answers the HTTP
 * request that Vaadin is serving now, the one call BpmnDiagram makes of it. Not part of the
 * add-on's jar: the host application brings the real class.
 */
package com.haulmont.cuba.web.auth;

import com.vaadin.server.VaadinServletService;

import javax.servlet.http.HttpServletRequest;

public class RequestContext {
    private final HttpServletRequest request;

    private RequestContext(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Makes a new context on every call from Vaadin's current request, unlike CUBA, which returns
     * the thread-bound context its request filter created.
     */
    public static RequestContext get() {
        return new RequestContext(VaadinServletService.getCurrentServletRequest());
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
