/*
 * Robolectric plug-in of the tests (named in src/test/resources/META-INF/services): before the next
 * test's application is set up, it waits until the stand-in server has answered the requests of the
 * test before. Their callbacks then reach the main looper that Robolectric is about to clear, not the
 * setup itself: Robolectric runs what waits on the main looper while it sets up the next application,
 * before it has an ActivityThread again, and a late answer that lays out text there fails that test.
 */
package com.cyvaren.app.stub;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class LateAnswers implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        StubServer server = StubServer.running();
        long end = System.currentTimeMillis() + 10_000;
        while (server != null && !server.quiet() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
