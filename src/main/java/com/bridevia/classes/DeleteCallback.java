package com.bridevia.classes;

import org.json.JSONArray;

/**
 * Receives the tracker list, in stored order, after an entry was deleted.
 */
public interface DeleteCallback {
	void delete(JSONArray array);
}
