/*
 * Two-way keyword table: Lexer looks keywords up by name when scanning identifiers and by id when
 * printing token names in error messages.
 */
package com.torberex.gas.common.lexer;

import java.util.HashMap;

public class Keywords {
	public static final int NOT_FOUND = -1;

	private final HashMap<String, Keyword> keywords = new HashMap<String, Keyword>();
	private final HashMap<Integer, Keyword> keywordName = new HashMap<Integer, Keyword>();

	/**
	 * A keyword whose name or id is already present replaces the earlier entry in that map.
	 */
	public void put(Keyword kw) {
		keywords.put(kw.getName(), kw);
		keywordName.put(kw.getId(), kw);
	}

	public Keyword get(String name) {
		return keywords.get(name);
	}

	public Keyword get(int id) {
		return keywordName.get(Integer.valueOf(id));
	}

}
