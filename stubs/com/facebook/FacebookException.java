/*
 * Stand-in for the Facebook SDK 3 FacebookException: a failed Facebook operation.
 */
package com.facebook;

/**
 * Only the no-argument constructor exists in this stub; the SDK class also takes a message and a
 * cause.
 */
public class FacebookException extends RuntimeException {
}
