package as2client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

/**
 * This is the main panel of the main window of the application: it contains all other components.
 */
public class MainPanel extends JPanel {
    
    private static MainPanel mainPanel;
    
    /**
     * Left side of the main window.
     */
    private LeftOrRightSide leftSide;
    
    /**
     * Right side of the main window.
     */
    private LeftOrRightSide rightSide;
    
    /**
     * Section of the main window used for displaying the status.
     */
    private StatusBar statusBar;
    
    /**
     * Output panel where errors, compiler's warnings and other messages are printed.
     */
    private OutputPanel outputPanel;
    
    /**
     * Pane which separates the part of the main window with tabs from the output panel.
     */
    private JSplitPane mainSplitPane;
    
    /**
     * Pane which separates the left side from the right side of the main window.
     */
    private JSplitPane leftRightSplitPane;
    
    /**
     * If the height of the {@link #outputPanel output panel} is below this value when showing compiler's
     * messages, the output panel is enlarged.
     */
    private static final int MIN_OUTPUT_PANEL_HEIGHT = 10;
    
    /**
     * Relative position of the main splitter used when the output panel is enlarged.
     */
    private static final double DEFAULT_POSITION_OF_MAIN_SPLITTER = 0.7;
    
    
    /**
     * Creates the unique object of this class and returns it.
     *
     * @return  The created main panel.
     */
    public static MainPanel create() {
        // Only one main panel may exist; getInstance hands out this single object, so a second
        // call to create is treated as a programming error.
        Common.myAssert(mainPanel == null, "The MainPanel object already exists.");
        mainPanel = new MainPanel();
        return mainPanel;
    }

    
    /**
     * @return  The unique object of this class.
     */
    public static MainPanel getInstance() {
        // Returns null until create has been called, so callers that run before the window is
        // built must not rely on it.
        return mainPanel;
    }
    
    
    /**
     * Constructs the main panel.
     */
    private MainPanel() {
        setLayout(new BorderLayout());
        
        // Create left and right sides.
        leftSide = new LeftOrRightSide(true);
        rightSide = new LeftOrRightSide(false);
        // Both sides get the left side's own minimum size, so the two halves of the splitter can
        // shrink to the same limit.
        Dimension dim = leftSide.getMinimumSize();
        leftSide.setMinimumSize(dim);
        rightSide.setMinimumSize(dim);
        
        // Set the left and right sides's size to preferred sizes (from the settings).
        Settings settings = Settings.getInstance();
        // The width and height come from the same settings keys the main window reads for its own
        // size, so each side's preferred size starts equal to the whole stored window size.
        String sozdName = Settings.getSozdName(Settings.IX_MAIN_WINDOW);
        int w = (int) settings.getCurrentValue(sozdName + ".placement.w");
        int h = (int) settings.getCurrentValue(sozdName + ".placement.h");
        dim = new Dimension(w, h);
        leftSide.setPreferredSize(dim);
        rightSide.setPreferredSize(dim);
        
        // Create the splitter between the left side and the right side.
        leftRightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSide, rightSide);
        leftRightSplitPane.setOneTouchExpandable(true);
        // A weight of 0.5 shares extra width, or lost width, equally between the two sides when
        // the window is resized.
        leftRightSplitPane.setResizeWeight(0.5);
        
        // Create the output panel.
        outputPanel = new OutputPanel();
        // A zero minimum size lets the main splitter collapse the output panel fully, which
        // minimizeOutputPanel relies on.
        outputPanel.setMinimumSize(new Dimension(0, 0));
        
        // Create the main split pane from the sides' pane and the output panel.
        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftRightSplitPane, outputPanel);
        mainSplitPane.setOneTouchExpandable(true);
        // A weight of 1.0 gives all extra height to the editors, so the output panel keeps its
        // height when the window grows.
        mainSplitPane.setResizeWeight(1.0);
        // A negative location makes the split pane place the divider from the preferred sizes of
        // its two components.
        mainSplitPane.setDividerLocation(-1);
        add(mainSplitPane, BorderLayout.CENTER);
        
        // Create a status bar and add it to the bottom of the main panel.
        statusBar = new StatusBar();
        add(statusBar, BorderLayout.SOUTH);
    }
    
    
    /**
     * @param   bLeftSide   If true, the method returns the current editor on the left side of the main window;
     * otherwise that on the right side.
     * @return  Current editor on the corresponding side of the main window.
     */
    public Editor getCurrentEditor(boolean bLeftSide) {
        LeftOrRightSide side = bLeftSide ? leftSide : rightSide;
        return side.getCurrentEditor();
    }
    
    
    /**
     * @param   bLeftSide   If true, the method returns the left side of the main window;
     * otherwise the right side.
     * @return  Object that corresponds to the side determined by the input parameter.
     */
    public LeftOrRightSide getSide(boolean bLeftSide) {
        return bLeftSide ? leftSide : rightSide;        
    }
    
    
    /**
     * Refreshes both sides of the panel.
     */
    public void refresh() {
        leftSide.refresh();
        rightSide.refresh();
    }
    
    
    /**
     * Updates the panel after synchronization.
     *
     * @param   modified    Map of files modified during the synchronization.
     */
    public void updateAfterSynchronization(Map<String, Client.SyncFile> modified) {
        // Only the left side is updated after synchronization; the right side is left unchanged.
        leftSide.updateAfterSynchronization(modified);
    }
    
    
    /**
     * Updates the status bar.
     *
     * @param   numLine     Number of the line on which the caret of the editor in focus is.
     * @param   numColumn   Number of the column on which the caret of the editor in focus is.
     */
    public void updateStatusBar(int numLine, int numColumn) {
        statusBar.refresh(numLine, numColumn);
    }
    
    
    /**
     * Opens a new file in the right side of the main window.
     */
    public void openNewFile() {
        // A null file makes the right side open an empty tab for a new, unsaved file.
        rightSide.openTab(null);
    }
    
    
    /**
     * Shows a file selection dialog and opens the selected file in the main window.
     *
     * @param   bLeftSide   If true, then the file is going to be opened in the left side of the main window;
     * otherwise in the right side.
     */
    public void openFile(boolean bLeftSide) {
        LeftOrRightSide side = bLeftSide ? leftSide : rightSide;
        // The dialog starts in the subdirectory of the corresponding side.
        JFileChooser dialog = new JFileChooser(side.getSubdirectory());
        // Each side has its own dialog title.
        dialog.setDialogTitle(bLeftSide ? Strings.FILE_OPEN_LEFT_TITLE.get() : Strings.FILE_OPEN_RIGHT_TITLE.get());
        // Now only .java files can be selected.
        dialog.setFileFilter(new FileNameExtensionFilter(Strings.JAVA_FILES_DESCRIPTION.get(), "java"));
        int returnVal = dialog.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = dialog.getSelectedFile();
            // The chooser can return a name the user typed that does not exist or is a directory;
            // such a choice is ignored without a message.
            if (file.isFile() && file.exists()) {
                // If the file is already open on this side, activate its tab; otherwise open it.
                int iTab = side.findTab(file);
                // A negative index means the file is not open on this side yet; this avoids two
                // tabs for the same file.
                if (iTab < 0)
                    side.openTab(file);
                else
                    side.activateTab(iTab);
            }
        }
    }
    
    
    /**
     * Copies the file represented by the current editor from the left part of the project
     * to the right part and opens it in the right side.
     *
     * @param   editor  Current editor.
     */
    public void copyToRightSide(Editor editor) {
        File leftFile = editor.getCurrentFile();
        // Editor may have no file if it's a new file that has not yet been saved.
        if (leftFile == null)
            return;
        // Copying the left file to the subdirectory of the right side.
        File rightFile = new File(rightSide.getSubdirectory(), leftFile.getName());
        // An existing file of the same name on the right is only replaced after the user agrees;
        // answering "No" leaves both the file and the tabs as they are.
        if (rightFile.exists()) {
            // There is already a file with the same name in the right side.
            String question = String.format(Strings.FILE_OVERWRITE_AT_COPY_QUESTION.get(), rightFile.getPath(), leftFile.getPath());
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, question, Strings.QUESTION.get(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                // The user says "Yes" to the question about overwriting => do copy anyway.
                Common.copyFile(leftFile, rightFile);
                // The overwritten file may already be open on the right, so its tab is reused
                // instead of opening a second one.
                rightSide.activateOrOpenTab(rightFile);
            }
        } else {
            // There is no file in the right side with the same name.
            Common.copyFile(leftFile, rightFile);
            rightSide.openTab(rightFile);
        }
    }
    
    
    /**
     * @return  True if all files of the right side are saved.
     */
    public boolean allFilesSaved() {
        // Only the right side is checked, so the exit question in the main window depends only on
        // files of the right side.
        return rightSide.areAllFilesSaved();
    }
    
    
    /**
     * Activates next tab in the side of the current editor.
     */
    public void activateNextTab() {
        // Nothing happens when no editor is current.
        Editor editor = MyEditorKit.getInstance().getCurrentEditor();
        if (editor != null) {
            LeftOrRightSide side = editor.getSide();
            int iTab = editor.getTabIndex();
            side.activateNextTab(iTab);
        }
    }
    
    
    /**
     * Activates previous tab in the side of the current editor.
     */
    public void activatePreviousTab() {
        Editor editor = MyEditorKit.getInstance().getCurrentEditor();
        if (editor != null) {
            LeftOrRightSide side = editor.getSide();
            int iTab = editor.getTabIndex();
            side.activatePreviousTab(iTab);
        }
    }
    
    
    /**
     * Puts the focus into the other side of the main window.
     */
    public void goToOtherSide() {
        Editor editor = MyEditorKit.getInstance().getCurrentEditor();
        if (editor != null) {
            if (editor.isOnLeftSide()) {
                rightSide.bringIntoFocus();
            } else {
                leftSide.bringIntoFocus();
            }
        }
    }
    
    
    /**
     * After this method is called, only left side of the main window is visible.
     */
    public void showOnlyLeftSide() {
        // A proportional location of 1.0 moves the divider to the far right, hiding the right
        // side.
        leftRightSplitPane.setDividerLocation(1.0);
    }
    
    
    /**
     * After this method is called, only right side of the main window is visible.
     */
    public void showOnlyRightSide() {
        leftRightSplitPane.setDividerLocation(0.0);
    }
    
    
    /**
     * After this method is called, both sides of the main window are visible
     * and both take the same part (50%) of the available horizontal space.
     */
    public void divideEvenly() {
        leftRightSplitPane.setDividerLocation(0.5);
    }
    
    
    /**
     * After this method is called, the output panel is not visible:
     * only tabs of both sides of the main window are visible.
     */
    public void minimizeOutputPanel() {
        // A location of 1.0 moves the divider to the bottom; this works because the output panel's
        // minimum height is zero.
        mainSplitPane.setDividerLocation(1.0);
    }
    
    
    /**
     * Shows messages generated by the compiler in the diagnostic collector in the output panel.
     *
     * @param   side                The side of the main window the compiler has worked with.
     * @param   diagnosticCollector The diagnostic collector containing errors, compiler's warnings and other messages.
     */
    public void showCompilersMessages(LeftOrRightSide side, DiagnosticCollector<JavaFileObject> diagnosticCollector) {
        outputPanel.showCompilersMessages(side, diagnosticCollector);
        // The splitter is only moved when there is at least one message, so a clean compilation
        // leaves the layout unchanged.
        if (diagnosticCollector.getDiagnostics().size() > 0) {
            // There is at least one message produced by the compiler.
            if (outputPanel.getHeight() < MIN_OUTPUT_PANEL_HEIGHT) {
                // The current height of the output panel is too small => enlarge it to the default size.
                mainSplitPane.setDividerLocation(DEFAULT_POSITION_OF_MAIN_SPLITTER);
            }
        }
    }

    
    /**
     * Makes the current settings effective for both sides of the main window.
     */
    public void putSettingsIntoEffect() {
        leftSide.putSettingsIntoEffect();
        rightSide.putSettingsIntoEffect();
    }
    
}
