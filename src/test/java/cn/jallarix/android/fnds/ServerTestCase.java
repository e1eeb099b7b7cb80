package cn.jallarix.android.fnds;

import cn.jallarix.android.fnds.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test against the stub server: fresh seed data and logged out before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected StubServer server;

    @Before public void startServer() {
        server = TestSupport.startServer();
    }

    @After public void stopServer() {
        server.stop();
    }
}
