/*
 * Stands in for the HTTP receivers of NMS messages: the live-tracking server
 * (www.maps.example/tracking/live.jsp) and any address a user sends an NMS to by HTTP. The app posts
 * no body, only the headers "NMS" (the sending app), "t" (type), "loc" (position) and "msg" (text);
 * this route records each such request and answers 200, the only status the app accepts.
 * Requests without an "NMS" header pass on to the files. Register: server.route("/", nmsRoute).
 */
package fendelor.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NmsRoute implements StubServer.Route
{
	private final List<Map<String, String>> mReceived = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public StubServer.Reply handle(StubServer.Request req)
	{
		if (req.headers.get("NMS") == null)
		{
			return null;
		}
		Map<String, String> nms = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		nms.putAll(req.headers);
		nms.put("path", req.query == null ? req.path : req.path + "?" + req.query);
		mReceived.add(nms);
		return new StubServer.Reply(200, new byte[0]);
	}

	/** The NMS received so far: the request's headers, and "path" (with the query, e.g. "/tracking/live.jsp"). */
	public List<Map<String, String>> received()
	{
		synchronized (mReceived)
		{
			return new ArrayList<Map<String, String>>(mReceived);
		}
	}
}
