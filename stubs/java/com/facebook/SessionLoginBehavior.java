/*
 * Stand-in for the Facebook SDK's SessionLoginBehavior, which no registry serves: how sign-in is
 * offered.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
