package as2client;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** The Executor class is used to run
 * a compiled program
 */
public class Executor {
    /**
     * Lock used only as a handoff: the launcher thread notifies once the process streams are
     * assigned, or the launch has failed, so the reader thread does not read null readers.
     */
    private static final Object SYNCHRO = new Object();
    private JFrame executionFrame;
    private JTextArea displayArea;
    private Reader programOutputReader;
    private Reader programErrorReader;
    private OutputStream programInputWriter;
    /**
     * Document offset where user input starts; everything before it is program output and cannot
     * be edited. It moves to the end after each character of output is appended.
     */
    private int initialCaretPosition;
    private Process process;
    private static Executor executor = null;
    /**
     * Installed on the document in run() so removals and replacements before initialCaretPosition
     * are silently ignored.
     */
    private DocumentFilter documentFilter;
    
    // window sizes below which the saved geometry is not used
    private static final int MIN_FRAME_WIDTH = 100;
    private static final int MIN_FRAME_HEIGHT = 100;
    
    /** Returns the instance of the Executor class
     * @return the executor
     */
    public static Executor getInstance() {
        // Lazy creation without synchronization, so the first call is expected on a single thread,
        // such as the event dispatch thread.
        if (executor == null)
            executor = new Executor();
        
        return executor;
    }
    
    /** Constructs the main frame for execution:
     *  views/text area, window, layout manager
     */
    private Executor() {
        Settings settings = Settings.getInstance();
        
        displayArea = new JTextArea();
        JScrollPane scrollPane = 
                new JScrollPane(displayArea,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        executionFrame = new JFrame();
        executionFrame.add(scrollPane);
        
        // setting frame dimensions
        String sozdName = Settings.getSozdName(Settings.IX_EXECUTION_WINDOW);
        int xFrame = (Integer) settings.getCurrentValue(sozdName + ".placement.x");
        int yFrame = (Integer) settings.getCurrentValue(sozdName + ".placement.y");
        int wFrame = (Integer) settings.getCurrentValue(sozdName + ".placement.w");
        int hFrame = (Integer) settings.getCurrentValue(sozdName + ".placement.h");

        // Stored geometry is used only when both sides exceed 100 pixels; a first run with zeros
        // or a tiny saved window falls back to a 20x70 text area and pack().
        if (wFrame > MIN_FRAME_WIDTH && hFrame > MIN_FRAME_HEIGHT) {
            executionFrame.setLocation(xFrame, yFrame);
            executionFrame.setSize(wFrame, hFrame);

            if ((Boolean) settings.getCurrentValue(sozdName + ".placement.maximized"))
                executionFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        else {
            displayArea.setRows(20);
            displayArea.setColumns(70);
            executionFrame.pack();
        }
        
        // Applied after sizing, so the font from settings replaces the default font that
        // setRows/setColumns used to size the packed frame.
        putSettingsIntoEffect();
        
        executionFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        
        displayArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                
                // Ctrl+W hides the window and then kills the running program and closes its
                // streams.
                if (keyCode == KeyEvent.VK_W && e.isControlDown()) {
                    executionFrame.setVisible(false);
                    close();
                }
                else if (e.isControlDown() && (
                        keyCode == KeyEvent.VK_PLUS ||
                        keyCode == KeyEvent.VK_ADD ||
                        keyCode == KeyEvent.VK_MINUS ||
                        keyCode == KeyEvent.VK_SUBTRACT)) {
                    
                    Font font = displayArea.getFont();
                    // Font size moves one point per key press; a 12pt font becomes 13pt with
                    // Ctrl+Plus or 11pt with Ctrl+Minus. It goes no lower than 1pt.
                    int increment = keyCode == KeyEvent.VK_PLUS ||
                                        keyCode == KeyEvent.VK_ADD ? 1 : -1;
                    Font newFont = font.deriveFont((float) Math.max(1, font.getSize() + increment));
                    displayArea.setFont(newFont);
                    displayArea.repaint();
                    e.consume();
                }
                else if (programInputWriter == null)
                    ;
                else {
                    // Program input handling is active only while programInputWriter is set, which
                    // means between process start and close().
                    switch (keyCode) {
                        case KeyEvent.VK_ENTER:
                            try {
                                // The input line is everything from initialCaretPosition to the
                                // end of the document, so text typed before the first output
                                // arrives is also sent.
                                int length = displayArea.getDocument().getLength();
                                String input = displayArea.getText(initialCaretPosition,
                                        length - initialCaretPosition);
                                displayArea.append(String.format("%n"));
                                displayArea.repaint();
                                
                                // The line is sent as UTF-8, as the child JVM is started with
                                // -Dfile.encoding=UTF-8. The Enter key char then acts as the line
                                // terminator the program reads.
                                programInputWriter.write(input.getBytes(Charset.forName("UTF-8")));
                                programInputWriter.write(e.getKeyChar());
                                programInputWriter.flush();
                                // Consuming the event stops the text area from inserting a second
                                // newline after the one appended above.
                                e.consume();
                            }
                            catch (BadLocationException | IOException ex) {
                                ex.printStackTrace(System.err);
                            }
                            break;

                        case KeyEvent.VK_HOME:
                            // Home jumps to the start of the input line instead of the start of
                            // the visual line. This applies only when the caret is already past
                            // that point.
                            if (displayArea.getCaretPosition() > initialCaretPosition) {
                                // hijack Home key
                                if (e.isShiftDown())
                                    displayArea.moveCaretPosition(initialCaretPosition);
                                else
                                    displayArea.setCaretPosition(initialCaretPosition);
                                
                                e.consume();
                            }
                            break;
                    } // end switch
                }	// end big IF
            }	// end keyPressed()
        });

        documentFilter = new DocumentFilter() {
            @Override
            public void remove(FilterBypass fb, int offset, int length) {
                // Edits that start inside earlier program output are dropped. This filter also
                // blocks setText, so run() removes it before clearing the area.
                if (offset >= initialCaretPosition) {
                    try {
                        fb.remove(offset, length);
                    }
                    catch (BadLocationException ex) {
                        ex.printStackTrace(System.err);
                    }
                }
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, 
                    String text, AttributeSet attrs) {
                if (offset >= initialCaretPosition) {
                    try {
                        fb.replace(offset, length, text, attrs);
                    }
                    catch (BadLocationException ex) {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        };
    }
    
    /** Puts the current settings into effect
     */
    public final void putSettingsIntoEffect() {
        Settings settings = Settings.getInstance();
        String sozdName = Settings.getSozdName(Settings.IX_EXECUTION_WINDOW);
        displayArea.setBackground(
                (Color) settings.getCurrentValue(sozdName + ".background"));
        Color foreground = 
                (Color) settings.getCurrentValue(sozdName + ".foreground");
        displayArea.setForeground(foreground);
        displayArea.setFont(settings.makeCurrentFont(Settings.IX_EXECUTION_WINDOW));
        displayArea.setCaretColor(foreground);
    }
            
    /** Runner: runs the compiled code.
     * @param file - source file
     * @return 
     */
    public boolean run(File file, LeftOrRightSide side) {
        return run(file, side, "");
    }
    
    /** Implements execution.
     * @param file java source file
     * @param cmdLine all arguments 
     * @return success of failure
     */
    public boolean run(File file, LeftOrRightSide side, String cmdLine) {
        // A program still running from a previous run is killed first. Resetting the fields then
        // makes the reader thread wait on SYNCHRO until the new process is running, instead of
        // reusing streams left over from a previous run.
        close();
        programOutputReader = null;
        programErrorReader = null;
        programInputWriter = null;
        process = null;
        
        // If compilation fails, nothing runs and the window stays untouched.
        if (!compileIfNeeded(file, side))
            return false;

        ((AbstractDocument) displayArea.getDocument()).setDocumentFilter(null);
        // The filter is detached while clearing, because removing text at offset 0 would otherwise
        // be refused whenever initialCaretPosition is above 0; the new run's input starts at 0.
        displayArea.setText("");
        initialCaretPosition = 0;
        ((AbstractDocument) displayArea.getDocument()).setDocumentFilter(documentFilter);

        String title = file.getParentFile().getName() + "/" +
                file.getName();

        executionFrame.setTitle(Strings.EXECUTION_RUNNING.get() + ": " + title);
        
        // Hiding and then showing the frame brings an already open window to the front for the new
        // run.
        executionFrame.setVisible(false);
        executionFrame.setVisible(true);
        
        if ((executionFrame.getExtendedState() & JFrame.ICONIFIED) != 0)
            executionFrame.setExtendedState(JFrame.NORMAL);
        
        // A thread that executs the program (runs while program runs)
        new Thread() {
            @Override
            public void run() {
                try {
                    String className = file.getName();
                    
                    // The class name is the file name without its extension; "Main.java" becomes
                    // "Main". Any other file name is passed unchanged.
                    if (className.endsWith(".java") || className.endsWith(".class")) {
                        int ix = className.lastIndexOf('.');
                        className = className.substring(0, ix);
                    }
                    
                    File directory = file.getParentFile();
                    // The class is run from its own directory as the classpath, so only classes in
                    // the default package there can be found.
                    List<String> execArray = new ArrayList<>(List.of("java", 
                        "-Dfile.encoding=UTF-8", 
                        "-cp", 
                        directory.getAbsolutePath(), 
                        className));
                    
                    String trimmedCmdLine = cmdLine.trim();
                    // Extra arguments are split on runs of whitespace, so "a  b" gives two
                    // arguments and quoted arguments containing spaces are not kept together.
                    if (!trimmedCmdLine.isEmpty())
                        Collections.addAll(execArray, trimmedCmdLine.split("\\s+"));
                    
                    // Error output goes into the same pipe as standard output, so neither pipe can
                    // fill up and block the program while the other is read.
                    Process started = new ProcessBuilder(execArray).redirectErrorStream(true).start();
                    process = started;
                    programOutputReader = new InputStreamReader(process.getInputStream(),
                            Charset.forName("UTF-8"));
                    programErrorReader = new InputStreamReader(process.getErrorStream(),
                            Charset.forName("UTF-8"));
                    programInputWriter = process.getOutputStream();
                    
                    synchronized (SYNCHRO) {
                        SYNCHRO.notify();
                    }
                    
                    started.waitFor();
                    // Clearing process after a normal exit stops close() from calling destroy on a
                    // process that has already finished. A later run's process is left alone.
                    if (process == started)
                        process = null;
                }
                catch (IOException | InterruptedException ex) {
                    ex.printStackTrace(System.err);
                    close();
                    // The reader thread is woken, finds no streams and ends.
                    synchronized (SYNCHRO) {
                        SYNCHRO.notify();
                    }
                }
            } // end run
        }.start();
        
        // A thread that gets output and error data (also runs while program runs)
        new Thread() {
            // This run's output; a later run replaces programOutputReader but not this.
            private Reader output;

            @Override
            public void run() {
                int character;
                
                try {
                    // The process may already have been started by the other thread, so it waits
                    // only while the reader is still null; the test and the wait are both inside
                    // the lock, so the notify cannot come between them. After a failed launch the
                    // reader stays null and this thread ends.
                    try {
                        synchronized (SYNCHRO) {
                            if (programOutputReader == null)
                                SYNCHRO.wait();
                            output = programOutputReader;
                        }
                    }
                    catch (InterruptedException ex) {
                    }
                    
                    // Error output comes merged into standard output, so the error stream is
                    // already at its end when standard output is.
                    while ( (character = output.read()) >= 0 
                            ||
                            (character = programErrorReader.read()) >= 0) {
                        char c = (char) character;
                        // The window is changed on the event dispatch thread, and only while this
                        // run is still the current one.
                        SwingUtilities.invokeLater(() -> {
                            if (programOutputReader == output) {
                                displayArea.append("" + c);

                                // Set cursor to end of display area
                                displayArea.setCaretPosition(displayArea.getDocument().getLength());

                                // After every character, the editable region moves to the end of
                                // the document, so output and typed input never overlap.
                                initialCaretPosition = displayArea.getCaretPosition();
                            }
                        });
                    } // end while loop
                }
                catch (Exception ex) {
                    // streams are closed in finally
                }
                finally {
                    // Reaching end of stream or hitting any exception closes the program's streams
                    // and destroys the process, after the output before it is shown, unless a
                    // later run has already taken over.
                    SwingUtilities.invokeLater(() -> {
                        if (programOutputReader == output)
                            close();
                    });
                }
            } // end run
        }.start();
        
        return true;
    }
    
    /** Compiles the code if needed
     * @param file
     * @return whether the operation succeeded
     */
    public boolean compileIfNeeded(File file, LeftOrRightSide side) {
        // The class file is looked for next to the source file. It counts as up to date only if it
        // is not older than the source.
        String classFileName = file.getName().replaceAll("\\.java$", ".class");
        File classFile = new File(file.getParent(), classFileName);
        
        if (classFile.exists() && classFile.lastModified() >= file.lastModified()) {
            // class file is up-to-date
            return true;
        }
        
        return new Compiler().compile(file, side);
    }
    
    /** Closes all streams and processes
     */
    private void close() {
        // destroy() is called before the streams are closed, so a program that is still running is
        // killed. A null reader throws here and is ignored, which also leaves the later fields
        // unchanged.
        try {   // close process streams
            if (process != null)
                process.destroy();

            programOutputReader.close();
            programErrorReader.close();
            programInputWriter.close();

            programErrorReader = null;
            programOutputReader = null;
            programInputWriter = null;
        }
        catch (Exception ex) {}
    }
    
    /** Saves the window geometry
     * @param settings 
     */
    public void saveWindowPlacement(Settings settings) {
        String sozdName = Settings.getSozdName(Settings.IX_EXECUTION_WINDOW);

        settings.setCurrentValue(sozdName + ".placement.x", executionFrame.getX());
        settings.setCurrentValue(sozdName + ".placement.y", executionFrame.getY());
        settings.setCurrentValue(sozdName + ".placement.w", executionFrame.getWidth());
        settings.setCurrentValue(sozdName + ".placement.h",	executionFrame.getHeight());
        // The window counts as maximized if either direction is maximized, and on restore it is
        // maximized in both directions.
        boolean isMaximized = (executionFrame.getExtendedState() &
                (JFrame.MAXIMIZED_VERT | JFrame.MAXIMIZED_HORIZ)) != 0;
        settings.setCurrentValue(sozdName + ".placement.maximized", isMaximized);
    }
}
