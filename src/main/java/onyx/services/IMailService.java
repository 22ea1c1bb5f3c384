package onyx.services;

public interface IMailService {
	/**
	 * Lets the user pick a mail app and send a mail with the given recipients, subject and body.
	 */
	public void sendEmailUi(Object parent, String from, String[] to, String subject, String body, String[] attachments);
}
