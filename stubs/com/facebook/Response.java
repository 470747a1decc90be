/*
 * Stand-in for the Facebook SDK 3 Response: the answer that comes with a request's result (nothing of it
 * is read).
 */
package com.facebook;

public class Response {
    Response() {
    }
}
