/*
 * Reformats a serialised AUI string into indented multi-line text by recursive descent. indent()
 * skips ahead to the DATA keyword, then dispatches on the keyword after '=' to indentMeta,
 * indentEvent or indentOm, which descend through attribute lists, node lists and actions. Each
 * parse method reads tokens from the shared Lexer and, as it recognises a construct, calls the
 * matching AUIEmitter method, which appends text and tracks the indent depth. The lex and emit
 * fields hold per-call state, so the parse methods depend on indent() having set them first. A
 * ParseError anywhere stops the descent, and the text built so far is returned.
 */
package com.torberex.gas.common;

import com.torberex.gas.common.lexer.Keyword;
import com.torberex.gas.common.lexer.Keywords;
import com.torberex.gas.common.lexer.Lexer;
import com.torberex.gas.common.lexer.ParseError;

/**
 * The AUIIndenter takes AUI data in its serialised string form and pretty prints it.
 * The basic syntax is:
 *
 * root-node =              DATA '=' ( event | om | meta )
 *                        ;
 *
 * meta =                   META <ident> attribute-list
 *                        ;
 *
 * event =                  EVENT event-node
 *                        ;
 *
 * om =                     OM <id> action-list
 *                        ;
 *
 * event-node =             <ident> <id> attribute-list node-list
 *                        ;
 *
 * node =                   <ident> <id> attribute-list node-list
 *                        ;
 *
 * node-list =              '{' '}'
 *                        | '{' ( '{' node '}' )* '}'
 *                        ;
 *
 * action-list =            '{' '}'
 *                        | '{' ( '{' action-node '}' )* '}'
 *                        ;
 *
 * action-node =            ( rn | un | an )
 *                        ;
 *
 * an =                     AN <id> node
 *                        ;
 *
 * un =                     UN <id> attribute-list
 *                        ;
 *
 * rn =                     RN <id>
 *                        ;
 */
public class AUIIndenter {
	/**
	 * Keywords the lexer recognises in AUI data; each constant carries an id, the literal text
	 * matched and a description.
	 */
	private enum AUIKeyword implements Keyword {
		DATA(10000, "data", "data marker"), 
		EVENT(10001, "event", "AUI Event sent by the client"), 
		META(10002, "meta", "The meta element, used for connection strings and error reporting."), 
		OM(10003, "om", "AUI update sent by the VM"), 
		AN(10004, "an", "AUI append node command"), 
		UN(10005, "un", "AUI update node command"), 
		RN(10006, "rn", "AUI remove node command");

		private final String name;
		private final String description;
		private final int id;

		AUIKeyword(int id, String name, String desc) {
			this.name = name;
			this.description = desc;
			this.id = id;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		/**
		 * Filled once, when the enum initialises, with every constant, so indent() can hand the
		 * same Keywords set to each new Lexer.
		 */
		private static Keywords keywords = new Keywords();
		static {
			// Register all AUI keywords
			for (AUIKeyword keyword : AUIKeyword.values()) {
				keywords.put(keyword);
			}
		}

		public static Keywords getKeywords() {
			return keywords;
		}
	}

	/**
	 * Accumulates the formatted output; start and end calls must pair up so that indentLevel
	 * returns to where it was, since each start raises the level and each end lowers it before
	 * writing the closing brace.
	 */
	private class AUIEmitter {

		private final StringBuilder out;
		private int indentLevel;
		private String indentString;

		/**
		 * Output begins with a newline, so the first printed line starts on its own line.
		 */
		public AUIEmitter() {
			out = new StringBuilder();
			out.append('\n');
			indentLevel = 0;
			indentString = "";
		}

		/**
		 * Rebuilds indentString as two spaces per level, e.g. level 3 gives six spaces; indentDown
		 * mirrors this after lowering the level.
		 */
		private void indentUp() {
			indentLevel++;
			indentString = "";
			for (int i = 0; i < indentLevel; i++) {
				indentString += "  ";
			}
		}

		private void indentDown() {
			indentLevel--;
			indentString = "";
			for (int i = 0; i < indentLevel; i++) {
				indentString += "  ";
			}
		}

		public void newline() {
			out.append('\n');
		}

		public void meta(String metaType) {
			out.append("meta " + metaType + " ");
		}

		public void startAttributeList() {
			out.append("{");
			newline();
			indentUp();
		}

		public void endAttributeList() {
			indentDown();
			indent();
			out.append("}");
		}

		/**
		 * Node lists open with a leading space because they follow an attribute list on the same
		 * line, as in '{...} {'.
		 */
		public void startNodeList() {
			out.append(" {");
			newline();
			indentUp();
		}

		public void endNodeList() {
			indentDown();
			indent();
			out.append("}");
			newline();
		}

		public void startActionList() {
			out.append("{");
			indentUp();
			newline();
		}

		public void endActionList() {
			indentDown();
			indent();
			out.append("}");
			newline();
		}

		public void emptyAttributeList() {
			out.append("{}");
		}

		public void emptyNodeList() {
			out.append(" {}");
			newline();
		}

		/**
		 * The value is written between double quotes exactly as the lexer returned it.
		 */
		public void attribute(String name, String val) {
			indent();
			out.append("{ " + name + " \"" + val + "\" }");
			newline();
		}

		public void event() {
			out.append("event ");
		}

		public void om(String id) {
			out.append("om " + id + " ");
		}

		public void RN(String id) {
			indent();
			out.append("{ rn " + id + " }");
			newline();
		}

		/**
		 * Puts the opening brace on its own line and 'un <id>' one level deeper; the attribute
		 * list is then written on that same line, and endUN closes the brace back at the outer
		 * level.
		 */
		public void startUN(String id) {
			indent();
			out.append('{');
			newline();
			indentUp();
			indent();
			out.append("un " + id + " ");
		}

		public void endUN() {
			newline();
			indentDown();
			indent();
			out.append("}");
			newline();
		}

		/**
		 * Unlike startUN, the id is followed by a newline, because the appended node that comes
		 * next starts with its own indent via newNode.
		 */
		public void startAN(String id) {
			indent();
			out.append("{");
			newline();
			indentUp();
			indent();
			out.append("an " + id);
			newline();
		}

		public void endAN() {
			indentDown();
			indent();
			out.append("}");
			newline();
		}

		public void newNode(String tag, String id) {
			indent();
			out.append(tag + " " + id + " ");
		}

		public void indent() {
			out.append(indentString);
		}

		@Override
		public String toString() {
			return out.toString();
		}

	}

	/**
	 * Set at the start of each indent() call and cleared in its finally block; every parse method
	 * reads these fields, which is why indent() is synchronized on the instance.
	 */
	private Lexer lex = null;
	private AUIEmitter emit;

	/**
	 * Returns the input unchanged when no DATA keyword is found or when the token after '=' is not
	 * a keyword; otherwise it returns the indented text, or only the part built before a
	 * ParseError.
	 */
	public synchronized String indent(String ast) {
		emit = new AUIEmitter();
		lex = new Lexer(ast);
		lex.setKeywords(AUIKeyword.getKeywords());
		try {
			lex.nextToken();
			// Anything before DATA is skipped; the loop ends on DATA or on token id -1003.
			while (lex.currentToken().id() != -1003 && lex.currentToken().id() != AUIKeyword.DATA.getId())
				lex.nextToken();

			if (lex.currentToken().id() == -1003)
				return ast;
			lex.nextToken('=');
			lex.nextToken();
			if (lex.currentToken().isKeyword() == false)
				return ast;
			// root-node = DATA '=' ( event | om | meta )
			AUIKeyword kw = (AUIKeyword) lex.currentToken().keyword();
			while (lex.currentToken().id() != -1003) {
				switch (kw) {
				case META:
					indentMeta();
					break;
				case EVENT:
					indentEvent();
					break;
				case OM:
					indentOm();
					break;
				default:
					throw new ParseError("Expecting META, EVENT or OM.");
				}
			}
			return emit.toString();
		} catch (ParseError pe) {
			// Return what has been indented so far.
			return emit.toString();
		} finally {
			// Releases the lexer and the output buffer on every exit path, including after a
			// ParseError, once the result string has been built.
			lex = null;
			emit = null;
		}
	}

	// meta-elem :: META <ident> attribute-list
	private void indentMeta() throws ParseError {
		lex.checkToken(AUIKeyword.META);
		// The meta name must be a token of id 1000, matching <ident> in the grammar.
		lex.nextToken(1000);
		emit.meta(lex.currentToken().text());
		lex.nextToken();
		indentAttributeList();
		// A meta root must end the input: once its attribute list is consumed, the current token
		// must be id -1003.
		lex.checkToken(-1003);
	}

	// attribute-list :: '{' '}' | '{' attribute* '}'
	private void indentAttributeList() throws ParseError {
		lex.checkToken('{');
		lex.nextToken();

		// An immediately closed list prints inline as '{}'; otherwise each attribute goes on its
		// own line, one level deeper.
		if (lex.currentToken().id() == '}') {
			emit.emptyAttributeList();
			lex.nextToken();
		} else {
			emit.startAttributeList();
			// attribute :: '{' <ident> <string> '}'
			while (lex.currentToken().id() != '}') {
				indentAttribute();
			}
			emit.endAttributeList();
			lex.nextToken();
		}
	}

	private void indentAttribute() throws ParseError {
		lex.checkToken('{');
		// The name must be token id 1000 and the value token id 1001, with the closing '}'
		// required directly after them.
		lex.nextToken(1000);
		String name = lex.currentToken().text();
		lex.nextToken(1001);
		String value = lex.currentToken().text();
		lex.nextToken('}');
		emit.attribute(name, value);
		lex.nextToken();
	}

	// node-list :: '{' ( '{' node '}' )* '}'
	private void indentChildNodes() throws ParseError {
		// A node list is optional: without '{' nothing is consumed and only a newline is emitted,
		// so a node may end after its attribute list.
		if (lex.currentToken().id() != '{') {
			emit.newline();
			return;
		}
		lex.checkToken('{');
		lex.nextToken();

		if (lex.currentToken().id() == '}') {
			emit.emptyNodeList();
			lex.nextToken();
		} else {
			emit.startNodeList();

			// Each child is wrapped in its own braces, so the loop checks and consumes '{' and '}'
			// around indentNode; e.g. '{{A 1{}}{B 2{}}}' yields two children.
			while (lex.currentToken().id() != '}') {
				lex.checkToken('{');
				lex.nextToken();

				indentNode();

				lex.checkToken('}');
				lex.nextToken();
			}
			// Every child already ends its line, so this extra newline leaves a blank line before
			// the closing brace.
			emit.newline();
			emit.endNodeList();
			lex.nextToken();
		}
	}

	private void indentEvent() throws ParseError {
		lex.checkToken(AUIKeyword.EVENT);
		emit.event();
		lex.nextToken();
		// Event :: EVENT eventnode
		// eventnode :: <ident> <id> attribute-list node-list
		indentEventNode();
	}

	private void indentAppendNode() throws ParseError {
		lex.checkToken(AUIKeyword.AN);
		// The node id must be token id 1003, and the appended node follows directly after it with
		// no braces of its own.
		lex.nextToken(1003);
		emit.startAN(lex.currentToken().text());
		lex.nextToken();
		indentNode();
		emit.endAN();
	}

	private void indentUpdateNode() throws ParseError {
		lex.checkToken(AUIKeyword.UN);
		lex.nextToken(1003);
		emit.startUN(lex.currentToken().text());
		lex.nextToken();
		indentAttributeList();
		emit.endUN();
	}

	private void indentRemoveNode() throws ParseError {
		lex.checkToken(AUIKeyword.RN);
		lex.nextToken(1003);
		emit.RN(lex.currentToken().text());
		lex.nextToken();
	}

	/**
	 * Dispatch uses the keyword attached to the token after '{'; a token with no keyword is
	 * rejected before the switch, which would otherwise fail on null.
	 */
	private void indentAUIAction() throws ParseError {
		// an | un | rn
		lex.checkToken('{');
		lex.nextToken();
		AUIKeyword kw = (AUIKeyword) lex.currentToken().keyword();

		if (kw == null)
			throw new ParseError("Expecting 'an', 'un' or 'rn', got: " + lex.currentToken().toString());

		switch (kw) {
		case AN:
			indentAppendNode();
			break;
		case UN:
			indentUpdateNode();
			break;
		case RN:
			indentRemoveNode();
			break;
		default:
			throw new ParseError("Expecting 'an', 'un' or 'rn', got: " + lex.currentToken().toString());
		}
		lex.checkToken('}');
		lex.nextToken();
	}

	/**
	 * Unlike attribute and node lists, an empty action list is not special-cased, so '{}' prints
	 * as '{' and '}' on separate lines.
	 */
	private void indentAUIActions(Lexer lex) throws ParseError {
		lex.checkToken('{');
		emit.startActionList();
		lex.nextToken();
		while (lex.currentToken().id() != '}') {
			indentAUIAction();
		}
		lex.checkToken('}');
		emit.endActionList();
		lex.nextToken();
	}

	private void indentOm() throws ParseError {
		lex.checkToken(AUIKeyword.OM);
		// An om root carries an id (token id 1003) before its action list, as in 'om 5 {{rn 0}}'.
		lex.nextToken(1003);
		emit.om(lex.currentToken().text());
		lex.nextToken();
		indentAUIActions(lex);
	}

	private void indentEventNode() throws ParseError {
		lex.checkToken(1000);
		String tagName = lex.currentToken().text();
		lex.nextToken(1003);
		String id = lex.currentToken().text();
		emit.indent();
		emit.newNode(tagName, id);
		lex.nextToken();
		indentAttributeList();
		indentChildNodes();
	}

	/**
	 * Has the same shape as indentEventNode; it serves children of a node list and the node of an
	 * 'an' action, relying on the caller to have consumed any surrounding '{'.
	 */
	private void indentNode() throws ParseError {
		lex.checkToken(1000);
		String tagName = lex.currentToken().text();
		lex.nextToken(1003);
		String id = lex.currentToken().text();
		emit.newNode(tagName, id);
		lex.nextToken();
		indentAttributeList();
		indentChildNodes();
	}

	/**
	 * Runs two sample inputs: an event whose child nodes have attributes but no child list, and an
	 * om holding a single rn action.
	 */
	public static void main(String[] args) {

		AUIIndenter indenter = new AUIIndenter();
		// The root node '_om 0' prints its empty attribute list as '{}', then a node list whose
		// two ConfigureEvent children each print three attributes on deeper-indented lines.
		System.out.println(indenter.indent(
				"data=event _om 0{}{{ConfigureEvent 0{{idRef \"100\"}{pageSize \"23\"}{bufferSize \"24\"}}}{ConfigureEvent 0{{idRef \"107\"}{pageSize \"23\"}{bufferSize \"24\"}}}}"));
		System.out.println(indenter.indent(
				"data=om 5 {{rn 0}}"));
	}
}
