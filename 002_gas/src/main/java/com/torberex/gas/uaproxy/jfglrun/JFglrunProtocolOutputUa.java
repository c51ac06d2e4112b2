/*
 * Serializes changes of a DomNode tree into protocol text for the proxy. begin starts a message
 * "om <n> {" using a per-writer counter that starts at 0, and the node methods append orders to
 * that text. end closes it with "}\n" and hands it to the channel, which blocks until the proxy
 * reads. Each node's dirty code picks the order: 1 appends the node with its subtree, 2 descends
 * and emits changed attributes, 0 emits nothing.
 */
package com.torberex.gas.uaproxy.jfglrun;

import com.torberex.jgenero.core.DomAttribute;
import com.torberex.jgenero.core.DomNode;
import com.torberex.jgenero.util.GeneroProtocolOutputInterface;

import java.io.IOException;
import java.util.Vector;

public class JFglrunProtocolOutputUa implements GeneroProtocolOutputInterface {

	private int nextId;
	private String msg_out;
	private final AsynchronousJFglrunChannel msg;
	private final int pid;

	private int nextId() {
		return nextId++;
	}

	public JFglrunProtocolOutputUa(AsynchronousJFglrunChannel msg, int pid) {
		this.msg = msg;
		this.pid = pid;
	}

	public void removeNode(DomNode nd) throws IOException {
		msg_out += "{rn ";
		msg_out += nd.getId();
		msg_out += "} ";
	}

	private void dumpNodeAttributes(DomNode nd) throws IOException {

		for( DomAttribute attr :  nd.getAttributes()) {
			attr.setDirty(false);
			// The Id attribute is skipped because the id is already written with the tag name; its
			// dirty flag is still cleared.
			if(attr.getName().equals("Id"))
				continue;
			msg_out += "{";
			msg_out += attr.getName();
			msg_out += " \"";
			msg_out += attr.getValueEscaped() != null ? attr.getValueEscaped() : "";
			msg_out += "\"}";
		}
	}

	/**
	 * Format is Tag id {attributes}{{child}...}. Example: a Label with id 7, attribute text "Hi"
	 * and no children gives Label 7 {{text "Hi"}}{}.
	 */
	private void dumpNode(DomNode nd) throws IOException {
		msg_out += nd.getTagName();
		msg_out += " ";
		msg_out += nd.getId();
		msg_out += " {";
		dumpNodeAttributes(nd);
		msg_out += "}{";
		for(DomNode n = nd.getFirstChild(); n != null; n = n.getNextSibling())	{
			msg_out += "{";
			dumpNode(n);
			msg_out += "}";
		}
		msg_out += "}";
		nd.setDirty(0);
	}

	private void appendNode(DomNode nd) throws IOException {
		msg_out += "{an ";
		// A node without a parent is appended under id 0.
		msg_out += nd.getParent() != null ? nd.getParent().getId() : 0;
		msg_out += " ";
		dumpNode(nd);
		msg_out += "} ";
		nd.setDirty(0);
	}

	public void syncNew(DomNode nd) throws IOException {
		switch(nd.getDirty()) {
		case 1:
			appendNode(nd);
			break;
		case 2:
			for(DomNode n = nd.getFirstChild(); n != null; n = n.getNextSibling()) {
				syncNew(n);
			}
			break;
		case 0:
			break;
		default:
			break;
		}
	}

	public void updateNode(DomNode nd) throws IOException {

		boolean update = false;

		switch(nd.getDirty()) {
		case 1:
			throw new IOException("DIRTY_NEW state should not happen in updateNode ...");

		case 2:
			// Children are handled first. The node gets an un order only if one of its own
			// attributes is dirty, and the order lists just those attributes and clears their
			// flags.
			for(DomNode n = nd.getFirstChild(); n != null; n = n.getNextSibling()) {
				updateNode(n);
			}
			Vector<DomAttribute> attrs = nd.getAttributes();
			for( DomAttribute attr :  attrs) {
				if(attr.isDirty()) {
					update = true;
					break;
				}
			}
			if(update) {
				msg_out += "{un ";
				msg_out += nd.getId();
				msg_out += " {";
				for( DomAttribute attr :  attrs) {
					if(attr.isDirty()) {
						attr.setDirty(false);
						if(attr.getName().equals("Id"))
							continue;

						msg_out += "{";
						msg_out += attr.getName();
						msg_out += " \"";
						msg_out += attr.getValueEscaped() != null ? attr.getValueEscaped() : "";
						msg_out += "\"}";
					}
				}
				msg_out += "}} ";
			}
			nd.setDirty(0);
			break;

		case 0:
			break;

		default:
			break;
		}
	}

	public void close() throws IOException {
		msg_out += "{ rn 0 }";
		msg.close();
	}

	public void begin() throws IOException {
		msg_out = "";
		msg_out += "om ";
		msg_out += nextId();
		msg_out += " ";
		msg_out += "{";
	}

	public void end() throws IOException {
		msg_out += "}\n";
		msg.writeData(msg_out);
	}

	public void sendConnectionString() throws IOException {
		// The procId ends with this writer's pid, so each process sends a different value.
		String cnx_str = "meta Connection {{encoding \"UTF-8\"} {protocolVersion \"102\"} {interfaceVersion \"110\"} {runtimeVersion \"3.00.00-5256\"} {compression \"none\"} {encapsulation \"0\"} {filetransfer \"0\"} {procId \"cube:" + pid + "\"}}\n";
		msg.writeData(cnx_str);
	}
}
