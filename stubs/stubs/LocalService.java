/*
 * Part of the stand-ins for outside services (see README, "Outside hosts"): a small HTTP server on
 * a free port of this machine's loopback address, which answers each request under a path with
 * the text that its answer gives.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

public class LocalService
{
	/** Starts the server; returns its address, such as http://127.0.0.1:40123 */
	public static String start(String sPath, Function<HttpExchange, String> oAnswer) throws IOException
	{
		HttpServer oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		oServer.createContext(sPath, oExchange -> {
			byte[] oBody = oAnswer.apply(oExchange).getBytes(StandardCharsets.UTF_8);
			oExchange.sendResponseHeaders(200, oBody.length);
			try (OutputStream oOutput = oExchange.getResponseBody())
			{
				oOutput.write(oBody);
			}
		});
		oServer.start();
		return "http://" + oServer.getAddress().getHostString() + ":" + oServer.getAddress().getPort();
	}
}
