/*
 * Stand-in for bcCore's permission (bcCore is not to be had here): a permission node.
 */
package de.bellarel.bccore.permission;

public interface BCPermission {

    String getFullPermissionString();
}
