// Stand-in for the order server (http://pay.example) and the log server (http://log.payment.example), which
// can't be had here: a JDK HttpServer on a loopback port that issues a new order id for each order request
// and keeps every request (host, path and body) posted to it. Point the SDK's fixed hosts at it with the JVM
// settings http.proxyHost=127.0.0.1 and http.proxyPort=getPort().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final AtomicInteger mLastOrder = new AtomicInteger();
	private final HttpServer mServer;

	public PayServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				received.add(exchange.getRequestHeaders().getFirst("Host") + path + " "
						+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				String answer = path.endsWith("/order")
						? "{\"status\":1,\"data\":{\"orderId\":\"order-" + mLastOrder.incrementAndGet() + "\"}}"
						: "{\"status\":1}";
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}
}
