/*
 * Drives the Run menu against real source files under TestApp.base: a compile error must mark its
 * line, an assistant-side file must compile in place, a run must receive parameters and typed
 * lines, and a new run must end the previous program. Each test writes a source file, opens it on
 * one side, triggers a menu action and then polls with waitFor, because compiling and running
 * finish on other threads. The Executor singleton's private fields are read by reflection to reach
 * its output area, its streams and its process.
 */
package as2client;

import static as2client.TestApp.act;
import static as2client.TestApp.actLater;
import static as2client.TestApp.answer;
import static as2client.TestApp.field;
import static as2client.TestApp.onEdt;
import static as2client.TestApp.run;
import static as2client.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Run→Compile, Run and Run with Parameters on the current editor. */
class CompileRunTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void aCompileErrorShowsItsLineMarkedUntilTheTextChanges() throws Exception {
        File file = TestApp.write(new File(TestApp.base, "me/Broken.java"),
                "public class Broken {\n    void f() {\n        int x = ;\n    }\n}\n");
        Editor editor = TestApp.open(false, file);
        act(Strings.Menus.RUN_COMPILE);
        // The third line holds `int x = ;`, so the caret must land there with exactly one
        // highlight; asserting at once would race the compiler.
        waitFor(() -> editor.currentLineNumber() == 3 && editor.getHighlighter().getHighlights().length == 1);
        Highlighter.Highlight mark = onEdt(() -> editor.getHighlighter().getHighlights()[0]);
        // The mark starts at the beginning of the faulty line, leading spaces included.
        assertEquals(editor.getText().indexOf("        int x"), mark.getStartOffset());
        // A failed compile leaves no class file behind.
        assertFalse(new File(TestApp.base, "me/Broken.class").exists());

        // The test expects this one edit alone to remove the error mark.
        run(() -> editor.replaceSelection(" "));
        assertEquals(0, editor.getHighlighter().getHighlights().length);
    }

    @Test
    void anAssistantsFileCompilesBesideItWithoutBeingSaved() throws Exception {
        // Opening with true puts the file on the left side; compiling must still write Given.class
        // into assistant/.
        File file = TestApp.write(new File(TestApp.base, "assistant/Given.java"), "public class Given {}\n");
        TestApp.open(true, file);
        act(Strings.Menus.RUN_COMPILE);
        assertTrue(new File(TestApp.base, "assistant/Given.class").exists());
    }

    @Test
    void aProgramRunsWithParametersAndReadsTypedLines() throws Exception {
        File file = TestApp.write(new File(TestApp.base, "me/Echo.java"),
                "public class Echo {\n    public static void main(String[] args) {\n"
                + "        System.out.println(\"args=\" + String.join(\"|\", args));\n"
                + "        System.out.println(\"[\" + new java.util.Scanner(System.in).nextLine() + \"]\");\n    }\n}\n");
        TestApp.open(false, file);
        // The execution window is made on the event dispatch thread, as the program makes it.
        JTextArea output = (JTextArea) onEdt(() -> field(Executor.getInstance(), "displayArea"));
        // actLater returns while the parameters dialog is open, so answer can type "a  b" and
        // press OK; the two spaces must give exactly the two arguments a and b.
        actLater(Strings.Menus.RUN_RUN_WITH_PARAMETERS);
        answer("a  b", "OK");
        waitFor(() -> output.getText().contains("args=a|b"));
        // Running compiles first, so the class file exists once output has appeared.
        assertTrue(new File(TestApp.base, "me/Echo.class").exists());

        // Non-ASCII characters are typed and Enter pressed; the program echoes the line in
        // brackets, so the characters must reach its input unchanged.
        run(() -> {
            output.append("\u00e9\u010d");
            pressEnter(output);
        });
        waitFor(() -> output.getText().contains("[\u00e9\u010d]"));
    }

    @Test
    void aLaterRunTakesLinesTypedBeforeItsFirstOutput() throws Exception {
        File first = TestApp.write(new File(TestApp.base, "me/F.java"),
                "public class F {\n    public static void main(String[] args) {\n"
                + "        System.out.println(\"Type:\");\n    }\n}\n");
        File second = TestApp.write(new File(TestApp.base, "me/H.java"),
                "public class H {\n    public static void main(String[] args) {\n"
                + "        System.out.println(\"[\" + new java.util.Scanner(System.in).nextLine() + \"]\");\n    }\n}\n");
        // F prints once and exits without reading; H reads one line before printing anything.
        Executor executor = onEdt(Executor::getInstance);
        JTextArea output = (JTextArea) field(executor, "displayArea");
        TestApp.open(false, first);
        act(Strings.Menus.RUN_RUN);
        // The first run is over once F's text is shown and the programOutputReader field is null
        // again.
        waitFor(() -> output.getText().contains("Type:") && stream(executor, "programOutputReader") == null);
        TestApp.open(false, second);
        act(Strings.Menus.RUN_RUN);
        // H's run takes input once programInputWriter is set; the line typed next must reach H
        // although H has printed nothing yet.
        waitFor(() -> stream(executor, "programInputWriter") != null);

        run(() -> {
            output.replaceSelection("two");
            pressEnter(output);
        });
        waitFor(() -> output.getText().contains("[two]"));
    }

    @Test
    void muchErrorOutputDoesNotStallAProgramAndANewRunEndsIt() throws Exception {
        // Noisy writes 2000 lines of 60 characters to its error stream before printing waiting, so
        // waiting only appears if that stream keeps being read.
        File first = TestApp.write(new File(TestApp.base, "me/Noisy.java"),
                "public class Noisy {\n    public static void main(String[] args) throws Exception {\n"
                + "        for (int i = 0; i < 2000; i++)\n            System.err.println(\"x\".repeat(60));\n"
                + "        System.out.println(\"waiting\");\n        Thread.sleep(600000);\n    }\n}\n");
        File second = TestApp.write(new File(TestApp.base, "me/Next.java"),
                "public class Next {\n    public static void main(String[] args) {\n"
                + "        System.out.println(\"next\");\n    }\n}\n");
        Executor executor = onEdt(Executor::getInstance);
        JTextArea output = (JTextArea) field(executor, "displayArea");
        TestApp.open(false, first);
        act(Strings.Menus.RUN_RUN);
        waitFor(() -> output.getText().contains("waiting"));
        // The first program's Process is kept to check that starting Next ends it within ten
        // seconds.
        Process noisy = (Process) field(executor, "process");

        TestApp.open(false, second);
        act(Strings.Menus.RUN_RUN);
        waitFor(() -> output.getText().contains("next"));
        assertTrue(noisy.waitFor(10, TimeUnit.SECONDS));
        // Trimmed output equal to "next" shows that nothing of Noisy's output remains in the area.
        assertEquals("next", output.getText().trim());
    }

    /** Presses Enter in the execution window, as its key listener gets it. */
    private static void pressEnter(JTextArea output) {
        // The listeners are called directly rather than through the event queue, so they run on
        // the calling thread, which here is each time inside run.
        KeyEvent enter = new KeyEvent(output, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener listener : output.getKeyListeners())
            listener.keyPressed(enter);
    }

    /**
     * Turns the checked exceptions of field into AssertionError, so the call fits inside waitFor
     * lambdas.
     */
    private static Object stream(Executor executor, String name) {
        try {
            return field(executor, name);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }
}
