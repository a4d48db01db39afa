/*
 * Starts the program's main class in a separate headless JVM with each bad command line, reads its
 * merged output and checks the exit status and the usage text.
 */
package as2client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Invalid command lines print the usage and end with status 1, before any window opens. */
class CommandLineTest {

    @ParameterizedTest
    @ValueSource(strings = { "localhost -p abc", "localhost -x", "localhost -p", "-x", "localhost -d /no/such/dir" })
    void invalidArgumentsPrintTheUsageAndEndWithStatus1(String line) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(TestApp.java(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "as2client.Main"));
        // Each case is split on single spaces, so its words become separate program arguments.
        command.addAll(Arrays.asList(line.split(" ")));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());

        assertEquals(1, process.waitFor());
        assertTrue(output.contains("Usage: java -jar as2client.jar"), output);
        // Only the missing-directory case must also name that directory.
        assertTrue(!line.contains("/no/such/dir") || output.contains("Directory `/no/such/dir' does not exist"), output);
    }
}
