// Starts the stand-in servers of stubs/ on loopback (each a stand-in for an SDK's own server).
package stubservers;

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
}
