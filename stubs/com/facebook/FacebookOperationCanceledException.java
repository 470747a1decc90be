/*
 * Stand-in for the Facebook SDK 3 FacebookOperationCanceledException: the user cancelled the operation.
 */
package com.facebook;

/**
 * The SDK class also has constructors taking a message; this stub has only the default one.
 */
public class FacebookOperationCanceledException extends FacebookException {
}
