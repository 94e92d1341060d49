/*
 * Stand-in for the Facebook SDK's GraphUser, which no registry serves: the signed-in account as
 * the "me" request returns it; its map holds "id" and "email".
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

	private final Map<String, Object> map = new HashMap<String, Object>();

	public GraphUser(String id, String email) {
		map.put("id", id);
		map.put("email", email);
	}

	public String getId() {
		return (String) map.get("id");
	}

	public Map<String, Object> asMap() {
		return map;
	}
}
