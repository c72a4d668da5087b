package in.gov.belvavio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric, as the host, starts the launcher activity and follows
 * the screens the app opens by itself, printing each one's class and texts and saving a picture of
 * it under target/screens. The app's URL settings point at the local server of stubs/server, which
 * it starts. Not part of the test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This must run before launch, so the app's URL settings already point at the local
        // server.
        LocalServerSettings.use();
        AppHost host = new AppHost();
        host.report = true;
        host.launch();
    }
}
