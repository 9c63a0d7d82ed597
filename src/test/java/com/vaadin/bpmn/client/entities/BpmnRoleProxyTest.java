/*
 * Checks that role and user equality compares names and styles by content.
 */
package com.vaadin.bpmn.client.entities;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The roles that parseRoles compares, to keep the lanes when the same roles come again. */
public class BpmnRoleProxyTest {

    /** A role with one user, from strings of its own, as each parse of the JSON gives. */
    private static BpmnRoleProxy role(String name, String user, String style) {
        // new String gives distinct objects, so equals can pass only by comparing text, not
        // identity.
        BpmnUserProxy userProxy = new BpmnUserProxy(new String(user));
        userProxy.setStyle(style == null ? null : new String(style));
        return new BpmnRoleProxy(new String(name), Arrays.asList(userProxy));
    }

    @Test
    public void rolesWithTheSameTextAreEqual() {
        assertEquals(role("Sales", "Anna", "lane-a"), role("Sales", "Anna", "lane-a"));
        // Two null styles count as equal, while a null style and a set style differ.
        assertEquals(role("Sales", "Anna", null), role("Sales", "Anna", null));
        assertNotEquals(role("Sales", "Anna", "lane-a"), role("Sales", "Anna", null));
        // equals must answer false, not throw, for null and for an object of another type.
        assertFalse(new BpmnUserProxy("Anna").equals(null));
        assertFalse(new BpmnUserProxy("Anna").equals("Anna"));
    }
}
