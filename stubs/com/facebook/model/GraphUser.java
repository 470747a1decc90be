/*
 * Stand-in for the Facebook SDK 3 GraphUser: the signed-in user.
 */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}
