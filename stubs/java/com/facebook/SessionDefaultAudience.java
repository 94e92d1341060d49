/*
 * Stand-in for the Facebook SDK's SessionDefaultAudience, which no registry serves: who may see
 * what the app posts.
 */
package com.facebook;

public enum SessionDefaultAudience {
	EVERYONE
}
