/*
 * Builds KeyEvent strings that name a key and carry the target node's idRef. The key comes either
 * from an Android key event or from a caller-given key name. The nested KeyName enum maps Android
 * key code names to the protocol's key names, and a table filled once when the enum loads maps
 * them back.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;

import java.util.HashMap;

public class KeyEvent extends AbstractUserEvent {
	
	public enum KeyName {
		ESCAPE("Esc"),
		DEL("Backspace"),
		FORWARD_DEL("Del"),
		INSERT("Ins"),
		MOVE_HOME("Home"),
		MOVE_END("End"),
		PAGE_UP("PgUp"),
		PAGE_DOWN("PgDown"),
		DPAD_UP("Up"),
		DPAD_DOWN("Down"),
		DPAD_LEFT("Left"),
		DPAD_RIGHT("Right"),
		ENTER("Tab"),
		;
		

		/**
		 * Keyed by protocol name, so fromDvmName returns null for any name that is not listed.
		 */
		private static final HashMap<String, KeyName> mLookup = new HashMap<String, KeyName>();

		static {
			for (KeyName entry : KeyName.values()) {
				mLookup.put(entry.getDvmName(), entry);
			}
		}

		private final String mDvmName;

		private KeyName(String dvmName) {
			mDvmName = dvmName;
		}

		public String getDvmName() {
			return mDvmName;
		}

		public static KeyName fromDvmName(String name) {
			Log.v("public KeyName fromDvmName(name='", name, "')");
			return mLookup.get(name);
		}
	}

	private StringBuilder mEvent = new StringBuilder();
	
	public KeyEvent(INode node, android.view.KeyEvent keyEvent) {
		super(node);
		Log.v("public KeyEvent(node='", node, "', keyEvent='", keyEvent, "')");
	
		
		// The Android key code name loses its KEYCODE_ prefix and is replaced by its protocol name
		// when KeyName has a constant of that name. For example, KEYCODE_DPAD_UP becomes Up.
		// KEYCODE_A stays A, because valueOf throws and the stripped name is kept.
		String keyId = android.view.KeyEvent.keyCodeToString(keyEvent.getKeyCode()).replace("KEYCODE_", "");
		try {
			keyId = KeyName.valueOf(keyId).getDvmName();
		} catch (IllegalArgumentException e) {
			// Ignore
		}
		mEvent.append("{KeyEvent 0 {{keyName \"");
		// Modifiers are prefixed in a fixed order: shift, control, alt. Shift and ctrl held with
		// PAGE_UP give SHIFT-CONTROL-PgUp.
		if (keyEvent.isShiftPressed()) mEvent.append("SHIFT-");
		if (keyEvent.isCtrlPressed()) mEvent.append("CONTROL-");
		if (keyEvent.isAltPressed()) mEvent.append("ALT-");
		mEvent.append(keyId);
		mEvent.append("\"}{idRef\"");
		mEvent.append(node.getIdRef());
		mEvent.append("\"}}}");
	}

	public KeyEvent(INode node, String keys) {
		super(node);
		Log.v("public KeyEvent(node='", node, "', keys='", keys, "')");
	
		mEvent.append("{KeyEvent 0 {{keyName \"");
		// The keys string is appended as given, with no escaping and no modifier prefixes.
		mEvent.append(keys);
		mEvent.append("\"}{idRef\"");
		mEvent.append(node.getIdRef());
		mEvent.append("\"}}}");
	}
	
	@Override
	public String toString() {
		return mEvent.toString();
	}
}
