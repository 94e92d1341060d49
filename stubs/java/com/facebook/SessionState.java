/*
 * Stand-in for the Facebook SDK's SessionState, which no registry serves: the states of the
 * stand-in Session.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
