/*
 * Stand-in for the Facebook SDK's Response, which no registry serves: the answer to a Request.
 * Its callers read only the user handed beside it, so it carries nothing.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
