/*
 * Stand-in for the outside language runtime (see the README): one run of a program. A program is
 * a plain text script, one order a line ('#' starts a comment):
 *   an <parentId> <node>     append a node (Tag id {{attr "v"}...}{{child}...}) under parentId
 *   un <id> {{attr "v"}...}  change attributes of a node
 *   rn <id>                  remove a node
 *   wait                     send what changed and wait for the front end's next events
 *   run <module> [args]      run a child program (it connects to the front end on its own) and
 *                            wait for its end
 *   copy <from> <to>         copy a file (a relative path is in the program's folder), as the
 *                            runtime does around file transfers
 *   exit                     end the program
 * In an order, ${<id>.<attr>} stands for the current value of that node attribute, e.g. a value
 * the user typed, and ${env:NAME} for the environment variable NAME. While waiting, value changes (ConfigureEvent) are taken and answered
 * (a new current row is confirmed, other values not sent back); any other event ends the wait, except the actions accept, cancel and close,
 * which end the program. The program also ends after its last line.
 */
package com.torberex.jfglrun;

import com.torberex.jgenero.core.DomAttribute;
import com.torberex.jgenero.core.DomNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.runtime.AuiSyntax;

public class ProgramInstance implements AutoCloseable {

	static final List<String> KEYWORDS = Arrays.asList("an", "un", "rn", "wait", "run", "exit", "copy");
	private static final List<String> ENDING_ACTIONS = Arrays.asList("accept", "cancel", "close");
	private static final Pattern VALUE_REFERENCE = Pattern.compile("\\$\\{(?:(\\d+)\\.([A-Za-z_]+)|env:([\\w-]+))\\}");

	/** Starts a child program, for "run". */
	public interface ChildLauncher {
		void start(String module, List<String> arguments);
	}

	private final List<String> lines;
	private final File directory;
	private final UserInterface userInterface = new UserInterface();
	private final List<DomNode> removed = new ArrayList<DomNode>();
	private DomNode root;
	private int next;
	private boolean waiting;
	private boolean finished;
	private ChildLauncher childLauncher;

	ProgramInstance(List<String> lines, File directory) {
		this.lines = lines;
		this.directory = directory;
	}

	public UserInterface getUserInterface() {
		return userInterface;
	}

	public void setChildLauncher(ChildLauncher childLauncher) {
		this.childLauncher = childLauncher;
	}

	/**
	 * Runs the program up to its next wait (Paused) or its end (Finished); every call sends one
	 * message to the front end. A call while waiting first takes the front end's events.
	 */
	public State execute() throws IOException {
		if (finished) {
			return State.Finished;
		}
		try {
			if (waiting) {
				DomNode events = userInterface.input.waitForEvent();
				if (events == null) {
					log("front end gone");
					finished = true;
					return State.Finished;
				}
				Boolean endsWait = handleEvents(events);
				if (endsWait == null) {
					return finish();
				}
				if (!endsWait) {
					flush();
					return State.Paused;
				}
				waiting = false;
			}
			while (next < lines.size()) {
				String line = expand(lines.get(next++));
				AuiSyntax order = new AuiSyntax(line);
				String keyword = order.word();
				if (keyword.equals("wait")) {
					flush();
					waiting = true;
					return State.Paused;
				} else if (keyword.equals("exit")) {
					break;
				} else if (keyword.equals("copy")) {
					String[] words = line.split("\\s+");
					Files.copy(file(words[1]).toPath(), file(words[2]).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} else if (keyword.equals("run")) {
					List<String> words = new ArrayList<String>(Arrays.asList(line.split("\\s+")));
					words.remove(0);
					if (childLauncher == null) {
						log("no child programs here: " + line);
					} else {
						childLauncher.start(words.remove(0), words);
					}
				} else {
					apply(keyword, order);
				}
			}
			return finish();
		} catch (RuntimeException e) {
			log("error: " + e.getMessage());
			finished = true;
			return State.Error;
		}
	}

	private File file(String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(directory, path);
	}

	private void apply(String keyword, AuiSyntax order) {
		int id = order.number();
		if (keyword.equals("an")) {
			DomNode node = order.node();
			DomNode parent = root == null ? null : root.find(id);
			if (parent == null) {
				root = node;
			} else {
				parent.appendChild(node);
			}
		} else {
			DomNode node = getNode(id);
			if (keyword.equals("un")) {
				for (java.util.Map.Entry<String, String> attribute : order.attributes().entrySet()) {
					node.setAttribute(attribute.getKey(), attribute.getValue());
				}
			} else if (node.getParent() == null) {
				root = null;
				removed.add(node);
			} else {
				node.getParent().removeChild(node);
				if (node.getDirty() != DomNode.NEW) {
					removed.add(node);
				}
			}
		}
	}

	private DomNode getNode(int id) {
		DomNode node = root == null ? null : root.find(id);
		if (node == null) {
			throw new IllegalArgumentException("no node " + id);
		}
		return node;
	}

	private String expand(String line) {
		Matcher m = VALUE_REFERENCE.matcher(line);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = m.group(3) != null ? System.getenv(m.group(3))
					: getNode(Integer.parseInt(m.group(1))).getAttribute(m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(AuiSyntax.escape(value == null ? "" : value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Takes each event in order: true when one ends the wait, false when there were only value
	 * changes, null when an action ends the program.
	 */
	private Boolean handleEvents(DomNode events) {
		boolean endsWait = false;
		for (DomNode event = events.getFirstChild(); event != null; event = event.getNextSibling()) {
			log("event " + AuiSyntax.toText(event));
			String idRef = event.getAttribute("idRef");
			DomNode target = idRef == null || root == null ? null : root.find(Integer.parseInt(idRef));
			if (event.getTagName().equals("ConfigureEvent")) {
				if (target != null) {
					for (DomAttribute attribute : event.getAttributes()) {
						if (!attribute.getName().equals("idRef")) {
							// the dialog moves to the row the user chose and tells the front end
							target.setAttribute(attribute.getName(), attribute.getValue(), attribute.getName().equals("currentRow"));
						}
					}
				}
				continue;
			}
			endsWait = true;
			if (event.getTagName().equals("ActionEvent") && target != null) {
				String action = target.getAttribute("name");
				log("action " + action);
				if (ENDING_ACTIONS.contains(action)) {
					return null;
				}
			}
		}
		return endsWait;
	}

	private void flush() throws IOException {
		userInterface.output.begin();
		send();
		userInterface.output.end();
	}

	private void send() throws IOException {
		for (DomNode node : removed) {
			userInterface.output.removeNode(node);
		}
		removed.clear();
		if (root != null) {
			userInterface.output.syncNew(root);
			userInterface.output.updateNode(root);
		}
	}

	private State finish() throws IOException {
		finished = true;
		log("program ends");
		userInterface.output.begin();
		send();
		userInterface.output.close();
		userInterface.output.end();
		return State.Finished;
	}

	private static void log(String message) {
		System.err.println("[program] " + message);
	}

	@Override
	public void close() {
		finished = true;
	}
}
