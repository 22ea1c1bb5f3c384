package fendelor.apps.common;

import java.util.Vector;

/**
 * A command with id, name and info that hands execution on to its target. Each proxy registers
 * itself, so the registry lists every command created; a later proxy replaces an earlier one with
 * the same id.
 */
public class AppCommandProxy implements IAppCommand {
	private static Vector mCommands = new Vector();

	private IAppCommand mTarget;
	private int mId;
	private String mName;
	private String mInfo;

	public AppCommandProxy(IAppCommand target, int id, String name, String info) {
		mTarget = target;
		mId = id;
		mName = name;
		mInfo = info;
		registerAppCommand(this);
	}

	public String getName() {
		return mName;
	}

	public String getInfo() {
		return mInfo;
	}

	public int getId() {
		return mId;
	}

	/**
	 * The target gets this proxy, which it compares with its own command fields.
	 */
	public Object execute(IAppCommand cmd) throws Exception {
		return mTarget.execute(this);
	}

	public static synchronized void registerAppCommand(IAppCommand cmd) {
		for (int i = 0; i < mCommands.size(); i++) {
			if (((IAppCommand) mCommands.elementAt(i)).getId() == cmd.getId()) {
				mCommands.setElementAt(cmd, i);
				return;
			}
		}
		mCommands.addElement(cmd);
	}

	public static synchronized int getAppCommandCount() {
		return mCommands.size();
	}

	/**
	 * Returns null for an index out of range.
	 */
	public static synchronized IAppCommand getAppCommand(int nr) {
		if (nr < 0 || nr >= mCommands.size())
			return null;
		return (IAppCommand) mCommands.elementAt(nr);
	}

	public static synchronized IAppCommand findAppCommand(int id) {
		for (int i = 0; i < mCommands.size(); i++) {
			IAppCommand cmd = (IAppCommand) mCommands.elementAt(i);
			if (cmd.getId() == id)
				return cmd;
		}
		return null;
	}

	public static synchronized void initStatic() {
		mCommands = new Vector();
	}
}
