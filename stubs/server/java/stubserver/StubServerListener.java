// Part of the web-service stand-in (README, "Stand-ins"): starts it before the tests.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (StubServer) before the first test, in the system class loader, so
 * the app's URL properties point at it before any app class reads them. Registered with
 * surefire in the pom.
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }
}
