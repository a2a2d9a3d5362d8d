/*
 * Robolectric plug-in of the tests (named in src/test/resources/META-INF/services): before the next
 * test's application is set up, the answers that the stand-in server sent to the test before come
 * back and run on the main looper while that test's application is still in place. Robolectric runs
 * what waits on the main looper while it sets up the next application, before it has an
 * ActivityThread again, and a late answer that lays out text there would fail the next test.
 */
package com.cyvaren.app.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class LateAnswers implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        StubServer server = StubServer.running();
        if (server == null) {
            return;
        }
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (!server.quiet() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
