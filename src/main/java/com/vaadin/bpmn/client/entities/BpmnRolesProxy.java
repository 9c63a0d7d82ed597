/*
 * Collects roles parsed from JSON text whose top level is an array of role objects; each object is
 * handed to the role class's fromJson and appended. Two collections are equal when they have the
 * same size and every role here has an equal role in the other.
 */
package com.vaadin.bpmn.client.entities;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class BpmnRolesProxy {

    protected List<BpmnRoleProxy> roleProxyList = new ArrayList<BpmnRoleProxy>();

    public List<BpmnRoleProxy> getRoleProxyList() {
        return roleProxyList;
    }

    public void setRoleProxyList(List<BpmnRoleProxy> roleProxyList) {
        this.roleProxyList = roleProxyList;
    }

    public void addRole(BpmnRoleProxy role) {
        roleProxyList.add(role);
    }

    public static BpmnRolesProxy fromJson(String json) {
        BpmnRolesProxy rolesProxy = new BpmnRolesProxy();
        // The whole text must parse to a JSON array of role objects; an empty array gives a
        // collection with no roles, and roles keep the array's order.
        JSONArray rolesArray = JSONParser.parseLenient(json).isArray();
        for (int i = 0; rolesArray.size() > i; i++) {
            rolesProxy.addRole(BpmnRoleProxy.fromJson(rolesArray.get(i)
                    .isObject()));
        }

        return rolesProxy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BpmnRolesProxy))
            return false;
        BpmnRolesProxy bpmnRolesProxy = (BpmnRolesProxy) o;
        if (bpmnRolesProxy.roleProxyList.size() != roleProxyList.size())
            return false;
        for (BpmnRoleProxy roleProxy : roleProxyList) {
            if (!bpmnRolesProxy.roleProxyList.contains(roleProxy))
                return false;
        }

        return true;
    }
}
