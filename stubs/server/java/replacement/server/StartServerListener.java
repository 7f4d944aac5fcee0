// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the replacement server when a test run starts (registered as surefire's listener). */
public class StartServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        ReplacementServer.start();
    }
}
