// Starts the stand-in servers of stubs/ on loopback (each a stand-in for an SDK's own server).
package stubservers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

public class StubServers {
  /** Starts every stand-in server once; later calls find them running. */
  public static void startAll() {
    PelmevexServer.start();
    DorvofenServer.start();
    SurveyServer.start();
    io.presage.common.AdServer.start();
    CalsavexAdServer.start();
    InMarketServer.start();
  }

  /** A server on the loopback port answering every path with the handler; null when the port is taken. */
  public static HttpServer serve(int port, HttpHandler handler) {
    try {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", handler);
      server.start();
      return server;
    } catch (BindException e) {
      return null;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
