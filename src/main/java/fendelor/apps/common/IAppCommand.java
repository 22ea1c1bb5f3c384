package fendelor.apps.common;

/**
 * A command that can be listed, bound to a key and executed (see AppCommandProxy).
 */
public interface IAppCommand {
	public String getName();
	public String getInfo();
	public int getId();
	public Object execute(IAppCommand cmd) throws Exception;
}
