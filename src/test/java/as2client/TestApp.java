/*
 * Starts the program under test once per JVM, with a fresh base directory and a separate server
 * process that serves two small Java files over loopback, and gives the tests helpers to reach it.
 * Work on Swing objects goes through run, onEdt and waitFor, which hand it to the event dispatch
 * thread and must be called from another thread. Private state is read and set by reflection
 * through field and setField. Menu actions are fired as their items fire them, and modal dialogs
 * are answered by searching the open windows for a button by its text.
 */
package as2client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, as Main does, with a base directory of its own and the
 * server stand-in serving A.java and B.java on a free loopback port.
 */
final class TestApp {

    /**
     * Non-null once start has run, so it also serves as the started flag.
     */
    static File base;
    /**
     * Folder whose files the server process offers.
     */
    static File served;
    /**
     * A StringBuffer, since both start and the reader thread append to it.
     */
    static final StringBuffer serverLog = new StringBuffer();

    private TestApp() { }

    /**
     * Synchronized and guarded by base, so repeated or concurrent calls start only one program.
     */
    static synchronized void start() throws Exception {
        if (base != null)
            return;
        // The working directory is target/: start without earlier settings and schemes.
        new File("settings.xml").delete();
        new File("colorSchemes.xml").delete();
        // Both folders are new temporary directories, so no run sees another run's files.
        base = Files.createTempDirectory("base").toFile();
        served = Files.createTempDirectory("served").toFile();
        write(new File(served, "A.java"), "public class A {}\n");
        write(new File(served, "B.java"), "public class B {}\n");

        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // server process can bind that number itself.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // When set, basedir gives the project root; otherwise the parent of the working directory
        // is used.
        File stub = new File(System.getProperty("basedir", ".."), "stubs/SyncServer.java");
        // The server source runs with Java's single-file launch, and its standard error is merged
        // into its output so one reader drains both.
        Process server = new ProcessBuilder(java(), stub.getPath(), served.getPath(), "" + port)
                .redirectErrorStream(true).start();
        // The hook stops the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        serverLog.append(output.readLine()).append('\n');   // it listens once it says so
        // The rest of the output is drained so the server never blocks on a full pipe; readLine
        // returns null once the process ends.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = output.readLine()) != null; )
                    serverLog.append(line).append('\n');
            } catch (IOException ex) {
                // the server is gone
            }
        });
        // As a daemon, the reader does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();

        // Arguments as on a command line: host, port after -p, base directory after -d.
        Main.main(new String[] { "localhost", "-p", "" + port, "-d", base.getPath() });
        // start returns only once the main window is showing.
        waitFor(() -> MainWindow.getInstance() != null && MainWindow.getInstance().isShowing());
    }

    static String java() {
        // Launches the same Java installation the tests run on.
        return System.getProperty("java.home") + "/bin/java";
    }

    static File write(File file, String text) throws IOException {
        // UTF-8 is used both here and in read, so text round-trips unchanged.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The task's exception is caught inside and rethrown here as it was, instead of arriving
     * wrapped by invokeAndWait.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    /**
     * Must not be called on the event dispatch thread, where invokeAndWait throws an Error.
     */
    static void run(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Waits up to 20 s for the condition, tested on the event dispatch thread. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polled every 50 ms; a condition that never holds fails with an AssertionError after 20
        // s.
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Passing a Class reads a static field, and any other object reads an instance field; only
     * fields declared on that exact class are found, not inherited ones.
     */
    static Object field(Object object, String name) throws Exception {
        Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object instanceof Class ? null : object);
    }

    /**
     * Static fields only: the value is set with a null target.
     */
    static void setField(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static MainPanel panel() {
        return MainPanel.getInstance();
    }

    static LeftOrRightSide side(boolean left) {
        return MainPanel.getInstance().getSide(left);
    }

    /** Runs a menu action as its menu item does. */
    static void act(Strings.Menus menu) throws Exception {
        // The action gets a null event and runs to completion before act returns.
        run(() -> Actions.getInstance().getAction(menu).actionPerformed(null));
    }

    /** Runs a menu action that opens a modal dialog, without waiting for it. */
    static void actLater(Strings.Menus menu) {
        // Returns at once, because invokeAndWait would block here until the modal dialog closed.
        SwingUtilities.invokeLater(() -> Actions.getInstance().getAction(menu).actionPerformed(null));
    }

    /**
     * Opens the file on that side as the combo box's Open button does, and makes its editor the
     * current one, as focus does.
     */
    static Editor open(boolean left, File file) throws Exception {
        // Polling for the tab covers a tab that appears only after openTab returns.
        run(() -> side(left).openTab(file));
        waitFor(() -> side(left).findTab(file) >= 0);
        return onEdt(() -> {
            // The tab is activated first so that getCurrentEditor returns the new file's editor.
            side(left).activateTab(side(left).findTab(file));
            return makeCurrent(side(left).getCurrentEditor());
        });
    }

    static Editor makeCurrent(Editor editor) {
        // Sets the kit's current editor directly, as focusing the editor would.
        MyEditorKit.getInstance().setCurrentEditor(editor);
        return editor;
    }

    static String tabLabel(LeftOrRightSide side, int ixTab) throws Exception {
        JTabbedPane tabs = (JTabbedPane) field(side, "tabbedPane");
        // The tab component is a container whose first child is the label holding the tab's title.
        return onEdt(() -> ((JLabel) ((Container) tabs.getTabComponentAt(ixTab)).getComponent(0)).getText());
    }

    /**
     * Answers the modal dialog that comes up: types the text into its first text field, unless
     * the text is null, and clicks the button.
     */
    static void answer(String text, String button) throws Exception {
        // The lookup and the typing happen inside the polled condition on the event dispatch
        // thread; the click follows as a task of its own.
        AtomicReference<AbstractButton> found = new AtomicReference<>();
        waitFor(() -> {
            // Only showing modal dialogs are searched; the first with a button of exactly that
            // text wins, and its first text field in the order of all receives the text.
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal())
                    for (Component c : all(window))
                        if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
                            if (text != null)
                                all(window).stream().filter(t -> t instanceof JTextField).findFirst()
                                        .ifPresent(t -> ((JTextField) t).setText(text));
                            found.set((AbstractButton) c);
                            return true;
                        }
            return false;
        });
        run(() -> found.get().doClick());
    }

    static List<Component> all(Container container) {
        // Collects every descendant depth-first, each parent before its children.
        List<Component> components = new ArrayList<>();
        for (Component c : container.getComponents()) {
            components.add(c);
            if (c instanceof Container)
                components.addAll(all((Container) c));
        }
        return components;
    }
}
