/*
 * Checked exception whose message can have '@' placeholders in errorstr filled with the given
 * parameters, in order.
 */
package fendelor.util;

public class WmException extends Exception {
	public WmException(String errorstr, String[] params) {
		super(StringHelper.replaceVariables(errorstr, params));
	}

	public WmException(String errorstr, String param) {
		super(StringHelper.replaceVariables(errorstr, new String[] {param}));
	}

	public WmException(String errorstr) {
		super(errorstr);
	}

}
