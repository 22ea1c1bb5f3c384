/*
 * Stands in for the licence server https://license-server.example/service/GetLicense (payment/TransportLayer).
 * It refuses every request: each POSTed licence request (XML, command "lic.create.step") is answered with
 * HTTP 200 and a response that holds only a dialog with the refusal text and the protocol's "error"
 * property, never a "license", no payment step and no "sendsms" action. The app shows the dialog; its
 * confirmation ends the request with the app's own refusal message. Register:
 * server.route("/service/GetLicense", licenseRoute).
 */
package fendelor.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenseRoute implements StubServer.Route
{
	public static final String REFUSAL = "Lizenzanfrage abgelehnt: dieser Server vergibt keine Lizenzen.";

	private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());

	public StubServer.Reply handle(StubServer.Request req) throws java.io.IOException
	{
		mReceived.add(new String(req.body, "UTF-8"));
		return StubServer.Reply.text("<ApemapLicenseResponse>\n"
				+ "    <dialog id=\"refused\" title=\"Lizenz\">\n"
				+ "        <text text=\"" + REFUSAL + "\"/>\n"
				+ "    </dialog>\n"
				+ "    <properties>\n"
				+ "        <property name=\"error\" value=\"refused\"/>\n"
				+ "    </properties>\n"
				+ "</ApemapLicenseResponse>\n");
	}

	/** The request bodies received so far (the app's licence request XML). */
	public List<String> received()
	{
		synchronized (mReceived)
		{
			return new ArrayList<String>(mReceived);
		}
	}
}
