/*
 * Checks file syncing with the server that TestApp starts. The served files must appear under
 * assistant/ and in the left side's list of unopened files, an open editor must reload a changed
 * file while the other file keeps its time, and a client that cannot write a file must stop
 * syncing. Both tests poll with waitFor because syncing runs on its own schedule.
 */
package as2client;

import static as2client.TestApp.onEdt;
import static as2client.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client keeps assistant/ in step with the server stand-in. */
class SyncTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void theServersFilesArriveAndOpenEditorsFollowTheirChanges() throws Exception {
        File a = new File(TestApp.base, "assistant/A.java");
        File b = new File(TestApp.base, "assistant/B.java");
        waitFor(() -> a.exists() && b.exists());
        assertEquals("public class B {}\n", TestApp.read(b));

        JComboBox<?> files = (JComboBox<?>) TestApp.field(TestApp.side(true), "cbNonopen");
        String items = onEdt(() -> {
            // The items are read after the popup-opening event, as the user would see them when
            // opening the list.
            files.firePopupMenuWillBecomeVisible();
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < files.getItemCount(); i++)
                all.append(files.getItemAt(i)).append(' ');
            return all.toString();
        });
        assertTrue(items.contains("assistant/A.java") && items.contains("assistant/B.java"), items);

        Editor editor = TestApp.open(true, a);
        long bTime = b.lastModified();
        File served = new File(TestApp.served, "A.java");
        TestApp.write(served, "public class A { int changed; }\n");
        // The served copy is dated two seconds ahead so that it counts as newer than the local
        // copy.
        served.setLastModified(System.currentTimeMillis() + 2000);
        waitFor(() -> editor.getText().contains("changed"));
        // B's unchanged modification time shows that only the changed file was written again.
        assertEquals(bTime, b.lastModified());

        Client.getInstance().sayGoodbye();
        // After sayGoodbye the server's log must record the closing.
        waitFor(() -> TestApp.serverLog.toString().contains("Closed"));
    }

    @Test
    void aBrokenOffExchangeStopsTheSyncing() throws Exception {
        // A second client of the same server, whose A.java cannot be written
        File base = Files.createTempDirectory("second").toFile();
        // mkdirs makes assistant/A.java a directory, so the second client cannot write the served
        // A.java there.
        new File(base, "assistant/A.java").mkdirs();
        Parameters running = Parameters.getInstance();
        // Clearing the singleton gives a fresh Parameters, and the running one goes back at once
        // so the main client is unaffected.
        TestApp.setField(Parameters.class, "parameters", null);
        Parameters parameters = Parameters.getInstance();
        TestApp.setField(Parameters.class, "parameters", running);
        assertTrue(parameters.read(new String[] { "localhost", "-p", "" + running.getPort(), "-d", base.getPath() }));
        // The constructor taking Parameters is reached through reflection to build a second client
        // for the same port.
        Constructor<Client> constructor = Client.class.getDeclaredConstructor(Parameters.class);
        constructor.setAccessible(true);
        Client client = constructor.newInstance(parameters);
        TestApp.run(() -> assertTrue(client.initialize()));

        // Waits until the second client marks the server unresponsive after the failed exchange.
        waitFor(() -> {
            try {
                return !(Boolean) TestApp.field(client, "serverResponsive");
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
    }
}
