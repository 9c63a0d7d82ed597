/*
 * Holds a role name and its users, built from a parsed JSON object whose "users" array is turned
 * into user objects one by one through the user class's fromJson. Equality compares the name, then
 * compares the user lists without regard to order, using the user class's equals.
 */
package com.vaadin.bpmn.client.entities;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BpmnRoleProxy {

    protected String name;

    protected List<BpmnUserProxy> userProxies;

    public BpmnRoleProxy(String name, List<BpmnUserProxy> userProxies) {
        this.name = name;
        this.userProxies = userProxies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BpmnUserProxy> getUserProxies() {
        return userProxies;
    }

    public void setUserProxies(List<BpmnUserProxy> userProxies) {
        this.userProxies = userProxies;
    }

    /**
     * Expects "name" to be a JSON string and "users" a JSON array of objects; users keep the
     * array's order, and an empty array gives an empty, non-null list.
     */
    public static BpmnRoleProxy fromJson(JSONObject jsonObject) {
        String name = jsonObject.get("name").isString().stringValue();
        List<BpmnUserProxy> userProxies = new ArrayList<BpmnUserProxy>();
        JSONArray jsonArray = jsonObject.get("users").isArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            userProxies.add(BpmnUserProxy.fromJson(jsonArray.get(i).isObject()));
        }
        return new BpmnRoleProxy(name, userProxies);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BpmnRoleProxy))
            return false;
        BpmnRoleProxy bpmnRoleProxy = (BpmnRoleProxy) o;
        if (!name.equals(bpmnRoleProxy.name))
            return false;
        // Sizes are checked first, so the order-ignoring containment loop below only runs on lists
        // of equal length.
        if (bpmnRoleProxy.userProxies.size() != userProxies.size())
            return false;
        for (BpmnUserProxy bpmnUserProxy : userProxies) {
            if (!bpmnRoleProxy.userProxies.contains(bpmnUserProxy))
                return false;
        }
        return true;
    }
}
