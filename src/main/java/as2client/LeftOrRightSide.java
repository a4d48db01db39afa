package as2client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * The left or the right side in the main program window.
 */
public class LeftOrRightSide extends JPanel
{
    // MEMBER VARIABLES
    
    /** Is this the left side? */
    private boolean isLeft;
    
    /** Nonopen files: a combobox of JAVA files waiting to be opened. */
    private JComboBox cbNonopen;
    
    /** Tabbed panel with the editor tabs. */
    private JTabbedPane tabbedPane;
    
    /** Subdirectory to/from which files are saved/read. */
    private File subdirectory;
    
    // METHODS
    
    /**
     * Constructor.
     * Builds a panel with left or right side.
     * (With a panel on the upper side, an editor below it.)
     * @param isLeft Is this the left side?
     */
    public LeftOrRightSide(boolean isLeft)
    {
        // The flag fixes the subdirectory name ("assistant" or "me"), hides the asterisk on the
        // left side and selects the font and color scheme per side.
        this.isLeft = isLeft;

        String subdirectoryName =
            isLeft ? "assistant" : "me";
        String firstComboboxItem = 
            String.format(Strings.SIDE_FIRST_COMBOBOX_ITEM.get(),
                          subdirectoryName);
        subdirectory = new File(
                Parameters.getInstance().getBaseDirectory(),
                subdirectoryName
                );
        try {
            // Canonical form lets the set difference in the popup and findTab match File objects
            // by path; if it fails, the non-canonical path is kept and only a stack trace is
            // printed.
            subdirectory = subdirectory.getCanonicalFile();
        }
        catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
        
        // The panel with the upper row of buttons:
        cbNonopen = new JComboBox(new Object[] { firstComboboxItem });
        JButton bnOpen = new JButton(Strings.OPEN.get());

        JPanel upperPart = new JPanel();
        upperPart.setLayout(new BoxLayout(upperPart, BoxLayout.X_AXIS));
        upperPart.add(cbNonopen);
        upperPart.add(bnOpen);

        // Button for copying the file
        // from the left side to the right one.
        if ( isLeft ) {
            Actions actions = Actions.getInstance();
            JButton bnTransfer = 
                new JButton(actions.getAction(Strings.Menus.FILE_COPY_TO_RIGHT));
            bnTransfer.setText(">");
            upperPart.add(bnTransfer);
        }

        // Tabbed pane with tabs:
        tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        
        // Put the components together:
        setLayout(new BorderLayout());
        add(upperPart, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
        
        // Interactions
        
        // event listener
        bnOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Index 0 is the prompt and -1 means nothing is selected, so both are skipped.
                int ixSelected = cbNonopen.getSelectedIndex();
                if ( ixSelected > 0 ) //then
                {
                    String selectedString =
                        cbNonopen.getSelectedItem().toString();
                    // Items have the form "subdirectoryName/File.java"; indexOf returns -1 when
                    // there is no slash, so adding 1 gives 0 and the whole string is taken. For
                    // "me/A.java", slash is 3 and the name is "A.java".
                    int slash = selectedString.indexOf("/") + 1;
                    String selectedName =
                        selectedString.substring(slash);
                    File file = new File(subdirectory, selectedName);
                    // Only an existing regular file is opened; a file removed from disk since the
                    // list was built is left in the combobox.
                    if ( file != null && file.isFile() ) {
                        openTab(file);

                        // remove the item from combobox:
                        cbNonopen.removeItemAt(ixSelected);
                        // After removing item 3 of 4, the count is 3, so index 3 is clamped to 2,
                        // the last item.
                        cbNonopen.setSelectedIndex(
                            Math.min(cbNonopen.getItemCount()-1,
                                     ixSelected));
                            // avoid selecting an item beyond the last one
                    }
                } // if ixSelected > 0
            } // actionPerformed
        }); // ActionListener

        cbNonopen.addPopupMenuListener( new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent evt) {
                // do nothing
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
                // do nothing
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                // The list is rebuilt every time it is shown, so files added to or deleted from
                // the subdirectory since the last opening are picked up.
                cbNonopen.removeAllItems();
                cbNonopen.addItem(firstComboboxItem);
                // listFiles returns null if the subdirectory is missing or unreadable, and
                // Arrays.asList would then throw.
                File[] allFiles = subdirectory.listFiles(new Common.JavaFilter());
                // A TreeSet sorts the items by path and allows the removal of open files; those
                // are canonical, so the match depends on the canonical subdirectory.
                Set<File> difference = new TreeSet<>(Arrays.asList(allFiles));
                difference.removeAll(openFiles());
                for (File f : difference) {
                    cbNonopen.addItem(subdirectoryName + "/" + f.getName());
                }

                // make the width and height of the popup proper:

                // The popup is an instance of BasicComboPopup, 
                // which is a direct child of BasicComboBoxUI:
                Object popup = cbNonopen.getUI().getAccessibleChild(cbNonopen, 0);

                Dimension d = null;
                if ( popup instanceof ComboPopup ) //then
                {
                    Dimension d1 = cbNonopen.getSize();
                    Dimension d2 =
                            ((ComboPopup)popup).getList().getPreferredSize();

                    // The list height is capped at the main panel height, so a long list scrolls
                    // instead of running off screen. For example, a 900-pixel list in a 600-pixel
                    // panel gets a 600-pixel scroll pane with the combobox width.
                    int H = MainPanel.getInstance().getHeight();
                    d = new Dimension(d1.width, Math.min(H, d2.height));
                }
                if ( d != null && popup instanceof Container ) //then
                {
                    // Adjust the height of the scroll pane
                    Container c = (Container) popup;
                    Component firstChild = c.getComponent(0);
                    
                    // Size limits are set only if the popup's first child is a scroll pane; any
                    // other layout is left untouched.
                    if ( firstChild instanceof JScrollPane ) //then
                    {
                        JScrollPane scrollPane = (JScrollPane) firstChild;
                        scrollPane.setPreferredSize(d);
                        scrollPane.setMaximumSize(d);
                    }
                }                    
            } // popupMenuWillBecomeVisible()
        } ); // PopupMenuListener()

    } // constructor
    
    
    /** Is this the left side? */
    public boolean isLeft() {
        return isLeft;
    }
    
    /** The subdirectory with files to be opened in this side. */
    public File getSubdirectory() {
        return subdirectory;
    }


    // OPEN AND CLOSE FILES AND TABS
    
    /** Obtain the list of all files opened in this side. */
    private List<File> openFiles()
    {
        // Untitled tabs have a null file and are left out, so the list can be shorter than the tab
        // count and its indices can differ from tab indices.
        List<File> files = new ArrayList<File>();
        int nTabs = getEditorCount();
        for (int i = 0; i < nTabs; i++)
        {
            TabHeader tab = (TabHeader) tabbedPane.getTabComponentAt(i);
            File file = tab.getFile();
            if ( file != null ) //then
                files.add(file);
        }
        return files;
    } //openFiles()
    
    /** Are all files in this side saved? */
    public boolean areAllFilesSaved()
    {
        boolean result = true;
        int nTabs = getEditorCount();
        // The loop stops at the first unsaved editor.
        for (int i = 0; i < nTabs && result; i++)
        {
            Editor editor = getEditor(i);
            result = editor.isSaved();
        }
        return result;
    } //areAllFilesSaved()
    
    
    /**
     * Check if file is opened in an editor tab in this side.
     * @return the index of editor with this file by the side;
     *         if not an open file, -1
     */
    public int findTab(File file)
    {
        try {
            // Untitled tabs have no file and never match. If canonicalizing fails, the file is
            // reported as not open.
            File canonicalFile = file.getCanonicalFile();
            for (int i = 0; i < getEditorCount(); i++)
                if ( canonicalFile.equals(((TabHeader) tabbedPane.getTabComponentAt(i)).getFile()) )
                    return i;
            return -1;
        }
        catch (IOException ex) {
            ex.printStackTrace(System.err);
            return -1;
        }
    } //findTab()
    
    
    /**
     * Reformat and redraw the editor in this side.
     */
    public void refresh()
    {
        Editor editor = getCurrentEditor();
        if ( editor != null ) {
            editor.forceLexicalAnalysis();
            editor.repaint();
        }
    } //refresh()
    
    
    /**
     * Synchronizes the editor on this side with modified files.
     * @param modified map assigning synchronized files to filenames
     */
    public void updateAfterSynchronization(
            Map<String,Client.SyncFile> modified)
    {
        int nEditors = getEditorCount();
        for (int i = 0; i < nEditors; i++) {
            Editor editor = getEditor(i);
            File file = editor.getCurrentFile();
            // Files are matched by name only, not by directory. Untitled editors have no file and
            // are skipped.
            Client.SyncFile sought = file == null ? null : modified.get(file.getName());
            if ( sought != null ) //then
            {
                // Only editors whose file name is a key of the map are reloaded; the others are
                // left untouched.
                editor.setContents(sought.getContents(), file);
            }
        }
    } //updateAfterSynchronization()


    // OPEN AND CLOSE TABS
    
    /**
     * Open a new tab in this side.
     * In the constructor of the {@link EditorPanel} component
     * of the tab, a new {@link Editor} is created in this side.
     * @param file The file to be opened.
     *        (Allowed are both a file and null.)
     */
    public void openTab(File file) {
        // With a negative line and column, no jump or highlight is done after opening.
        openJumpHighlight(file, -1, -1, null);
    }

    
    /**
     * Open a new tab in this side,
     * and highlight a position with a color.
     * @param file The file to be opened.
     *        (Allowed are both a file and null.)
     */
    public void openJumpHighlight(File file, int line, int column, Color color) {
        
        if ( file == null ) //then
        {
            // With a null file, an empty untitled tab opens at once, with no background read.
            openTab("", null);
        }
        else 
        {
            SwingWorker<Void,String> worker = new SwingWorker<Void,String>() {
                
                boolean success = false;
                StringBuilder sbuf = new StringBuilder();

                @Override
                protected Void doInBackground() {
                    // The file is read off the event thread. If readFile throws, success stays
                    // false and done() opens no tab.
                    sbuf = Common.readFile(file);
                    success = true;
                    return null;
                }

                @Override
                protected void done() {
                    if ( success ) //then
                    {
                        // done() runs on the event dispatch thread, so Swing components may be
                        // created and changed here.
                        int ixTab = openTab(sbuf.toString(), file);
                        if ( line >= 0 && column >= 0 ) //then
                        {
                            activateJumpHighlight(ixTab, line, column, color);
                        }
                    }
                }
            }; //new SwingWorker<Void,String>
            
            worker.execute();
        }
    } //openJumpHighlight


    /**
     * Open a new tab in this side with the given contents.
     * @param file The file to be opened.
     *        (Allowed are both a file and null.)
     * @return Index of the opened tab.
     */
    private int openTab(String contents, File file)
    {
        EditorPanel editorPanel = new EditorPanel(isLeft, contents, file);
        String tabName =
            file == null ? Strings.SIDE_UNNAMED_TAB.get() : file.getName();
        tabbedPane.addTab(tabName, editorPanel);
        // A new tab is always appended, so its index is the last one.
        int ixTab = getEditorCount()-1;
        setCurrentIndex(ixTab);
        TabHeader tab = new TabHeader(file, ixTab, tabName);
        // The custom header replaces the plain title; openFiles, closeTab and the label methods
        // cast every tab component to TabHeader.
        tabbedPane.setTabComponentAt(ixTab, tab);

        // editor initialization:
        Editor editor = editorPanel.getEditor();
        editor.requestFocusInWindow();
        editor.setCaretPosition(0);
        // The editor keeps its own tab index; closeTab renumbers it together with the header when
        // earlier tabs are removed.
        editor.setSide(this);
        editor.setTabIndex(ixTab);
            
        return ixTab;
    } //openTab(String, File)
    
    
    /**
     * Find a file in this side, and activate it,
     * or open a new tab if it is not currently open.
     * @param file Server file to be opened or activated.
     */
    public void activateOrOpenTab(File file)
    {
        int ixTab = findTab(file);
        if ( ixTab < 0 ) //then
            openTab(file);
        else {
            // The editor is reloaded from disk, which replaces any unsaved changes, and is then
            // shown as saved.
            StringBuilder contents = Common.readFile(file);
            getEditor(ixTab).setContents(contents.toString(), file);
            showNameInTab(ixTab, file);
            showAsteriskInTab(ixTab, false);
            activateTab(ixTab);
        }
    } //activateOrOpenTab
    
    
    /** Get the currently active editor. */
    public Editor getCurrentEditor() {
        return getEditor(getCurrentIndex());
    } //getCurrentEditor()
    
    
    /** Get an editor in a tab with a given index.
     * @param ixTab index of a tab with the desired editor.
     * @return the editor, or null if not defined.
     */
    private Editor getEditor(int ixTab)
    {
        // Returns null for -1, which JTabbedPane reports when no tab is selected.
        if ( ixTab >= 0 && ixTab < getEditorCount() ) //then
        {
            EditorPanel editorPanel =
                (EditorPanel)tabbedPane.getComponentAt(ixTab);
            return editorPanel.getEditor();
        }
        else {
            return null;
        }
    } //getEditor(int)
    
    
    /** The number of editors opened in this side. */
    public int getEditorCount() {
        return tabbedPane.getTabCount();
    } //getEditorCount()
    
    
    /** The index of the current open tab in this side.
     *  Index is a number from 0 to getEditorCount()-1,
     *  unless it equals -1 by the definition of JTabbedPane.
     */
    public int getCurrentIndex() {
        return tabbedPane.getSelectedIndex();
    } //getCurrentIndex()


    public void setCurrentIndex(int index) {
        tabbedPane.setSelectedIndex(index);
    } //setCurrentIndex()

    

    /**
     * Close an editor in a tab with a given index,
     * and activate its neighbor if desired.
     * Before closing,
     * offer saving the contents of the editor if not saved,
     * and close if replied with "yes".
     * @param ixTab editor's index. Index is a number from 0 to
     * {@link #getEditorCount()}-1. 
     */
    public void closeTab(int ixTab)
    {
        // check the parameter:
        int nTabs = getEditorCount();
        // Out-of-range indices are ignored without error.
        if ( ixTab < 0 || ixTab >= nTabs ) //then
        {
            return;
        }
         
        // check if active editor is saved:
        if ( !saveTabIfDesired(ixTab) ) //then
        {
            return;
        }
        
        // save the information:
        boolean closeActiveTab = getCurrentIndex() == ixTab;
            
        // remove the tab with the given index:
        tabbedPane.remove(ixTab);
        nTabs--;
            
        // normalize indices
        for (int i = ixTab; i < nTabs; i++)
        {
            TabHeader  tab = (TabHeader) tabbedPane.getTabComponentAt(i);
            tab.setIndex(i);
            getEditor(i).setTabIndex(i);
        }

        // close or activate neighbor editor:
        if ( nTabs > 0 && closeActiveTab ) //then
        {
            // activate neighbor editor:
            activateTab(Math.min(ixTab, nTabs-1));
        }
        else if ( nTabs == 0 ) //then
        {
            // When this side becomes empty, focus moves to the other side's current editor; if
            // that side is empty too, only the actions allowed with no active editor stay enabled.
            LeftOrRightSide otherSide =
                MainPanel.getInstance().getSide(!isLeft);
            int count = otherSide.getEditorCount();
            int ix = otherSide.getCurrentIndex();
                
            if ( count > 0 && ix >= 0 )  //then
            {
                otherSide.activateTab(ix);
            }
            else {
                Actions.getInstance().enableActions(Actions.WhenEnabled.WHEN_NONE_ACTIVE);
            }
        }
    } //closeTab()
    
    
    /** If editor is unsaved, ask if it should be saved.
     *  @return true if editor is saved or is to be saved.
     */
    private boolean saveTabIfDesired(int ixTab)
    {
        Editor editor = getEditor(ixTab);
        if ( editor.isSaved() ) //then
        {
            return true;
        }
        
        MainPanel mp = MainPanel.getInstance();

        // ask if the contents should be saved:
        String question;
        if ( editor.isUnnamed() ) //then
            question = Strings.SIDE_QUESTION_SAVE_UNNAMED.get();
        else
            question = String.format(Strings.SIDE_QUESTION_SAVE_NAMED.get(),
                                         editor.getCurrentFile().getPath());
            
        // Closing the dialog without an answer returns CLOSED_OPTION, which the final branch
        // treats like Cancel.
        int reply = JOptionPane.showConfirmDialog(
            mp,
            question,
            Strings.QUESTION.get(),
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE);

        if ( reply == JOptionPane.NO_OPTION ) //then
        {
            return true; // if closing ignoring unsaved changes
        }
        else if ( reply == JOptionPane.CANCEL_OPTION ) //then
        {
            return false; // if not closing
        }
        else if ( reply == JOptionPane.YES_OPTION ) //then
        {
            // The tab closes only if saving succeeds.
            return MyEditorKit.saveEditor(editor);
        }
        else {
            return false;
        }
    } // saveTabIfDesired()
    
    /** Activate the next tab in this side. */
    public void activateNextTab(int ixTab)
    {
        int nTabs = getEditorCount();
        if ( nTabs > 1 ) //then
        {
            // Wraps from the last tab to the first; with 3 tabs, index 2 gives 0.
            int ixNext = (ixTab+1) % nTabs;
            setCurrentIndex(ixNext);
            bringIntoFocus();
        }
    } //activateNextTab()
    
    
    /** Activate the previous tab in this side. */
    public void activatePreviousTab(int ixTab)
    {
        int nTabs = getEditorCount();
        if ( nTabs > 1 ) //then
        {
            // Adding nTabs keeps the operand nonnegative; with 3 tabs, index 0 gives (0+3-1)%3 =
            // 2.
            int ixPrevious = (ixTab+nTabs-1) % nTabs;
            setCurrentIndex(ixPrevious);
            bringIntoFocus();
        }
    } //activatePreviousTab()
    
    
    /**
     * Activate a tabbed pane in this side and give its editor focus.
     * @param ixTab Index of the tab to be activated.
     */
    public void activateTab(int ixTab)
    {
        if ( ixTab >= 0 && ixTab < getEditorCount() ) //then
        {
            setCurrentIndex(ixTab);
            bringIntoFocus();
        }
    } //activateTab(int)
    
    
    /**
     * Bring the editor in the current tab of this side into focus.
     */
    public void bringIntoFocus()
    {
        int nTabs = getEditorCount(); // how many tabs?
        int ixCurrent = getCurrentIndex(); // which is current?
        if ( ixCurrent >= 0 && ixCurrent < nTabs ) //then
            getEditor(ixCurrent).requestFocusInWindow();
    } //bringIntoFocus()
    
    
    // TAB HEADERS
    
    /**
     * Show asterisk in this side in a tab saying the contents
     * is modified and unsaved.
     * This method does nothing on the left side.
     * @param ixTab index of the tab
     * @param show yes or no?
     */
    public void showAsteriskInTab(int ixTab, boolean show)
    {
        // Asterisks appear only on the right side.
        if ( !isLeft )
            if ( ixTab >= 0 && ixTab < getEditorCount() ) //then
            {
                TabHeader tab = (TabHeader) tabbedPane.getTabComponentAt(ixTab);
                tab.showAsterisk(show);
            }
    } //showAsteriskInTab()


    /**
     * Show the filename label of the editor tab.
     * @param ixTab index of the tab
     * @param file the file that gives its name to the editor tab.
     */
    public void showNameInTab(int ixTab, File file)
    {
        if ( ixTab >= 0 && ixTab < getEditorCount() ) //then
        {
            TabHeader tab = (TabHeader) tabbedPane.getTabComponentAt(ixTab);
            tab.setFile(file);
            // A null file would throw here; the stored file is not made canonical, unlike in the
            // constructor.
            tab.setNameInLabel(file.getName());
        }
    } // showNameInTab()

    
    /**
     * Emphasize the file name label in the tab of this side.
     * @param ixTab Index of a tab where the label is to be shown.
     * @param emphasize Should the label by emphasized
     */
    public void emphasizeNameInTab(int ixTab, boolean emphasize)
    {
        if ( ixTab >= 0 && ixTab < getEditorCount() ) //then
        {
            TabHeader tab = (TabHeader) tabbedPane.getTabComponentAt(ixTab);
            tab.emphasizeNameInLabel(emphasize);
        }
    } //emphasizeNameInTab()
    

    // GO TO A LINE
    
    /**
     * Open or activate the file, jump to the given position
     * and set the given line in the editor to the given color.
     * @param line the line number to be highlighted, starting with 0
     * @param color the color of the line.
     */
    public void openOrActivate_JumpHighlight(File file, int line, int column, Color color)
    {
        int ixTab = findTab(file);
        if ( ixTab < 0 )
            openJumpHighlight(file, line, column, color);
        else
            activateJumpHighlight(ixTab, line, column, color);
    } // openOrActivate_JumpHighlight


    private void activateJumpHighlight(int ixTab, int line, int column, Color color)
    {
        Editor editor = getEditor(ixTab);
        // The tab is selected before the jump, and focus is requested last.
        activateTab(ixTab);
        editor.goToPosition(line, column);
        editor.highlightLine(line, color);
        editor.requestFocusInWindow();
    } //activateJumpHighlight()



    // Changing fonts and color schemes
    
    /**
     * Put the settings (fonts and color schemes)
     * into effect in all the editors of this side.
     */
    public void putSettingsIntoEffect()
    {
        int nTabs = getEditorCount();
        Settings settings = Settings.getInstance();
        ColorSchemes colorSchemes = ColorSchemes.getInstance();
        
        for (int i = 0; i < nTabs; i++)
        {
            EditorPanel editorPanel = (EditorPanel) tabbedPane.getComponentAt(i);
            Editor editor = editorPanel.getEditor();
            
            // font:
            Font font = settings.makeCurrentFont(isLeft);
            
            // color scheme:
            String name = settings.getCurrentColorScheme(isLeft);
            ColorSchemes.ColorScheme scheme = colorSchemes.findScheme(name);

            editor.setFontOrColorScheme(font, scheme);
        } // for
    } //putSettingsIntoEffect()


    /**
     * Tab header in the tabbed pane of this side:
     * a panel with the name of the file in the tab
     * and a button for closing the tab.
     */
    private class TabHeader extends JPanel
    {
        // MEMBER VARIABLES
        
        /** Name of the file in the editor. */
        private File file;
        
        /** Button "Close" in a tab header. */
        private Button closeButton;
        
        /** Label with the name of the file being edited. */
        private JLabel lbName;
        
        /** Tab index of the editor panel. */
        private int index;

        /** Label as now shown when not HTML */
        private String nameInLabel;

        /** Name emphasized? */
        private boolean bEmphasized;

        /** Asterisk shown? */
        private boolean bAsteriskShown;
        
        // METHODS
        
        /** Constructor.
         * @param f file assigned to the editor.
         * @param ixTab index of a tab with which label is associated.
         * @param name filename or the label of the tab.
         */
        public TabHeader(File f, int ixTab, String name)
        {
            // Only existing files are stored in canonical form so they match in findTab; untitled
            // (null) tabs keep the file as given.
            if ( f != null && f.exists() && f.isFile() ) //then
            {
                try {
                    file = f.getCanonicalFile();
                    setToolTipText(file.getCanonicalPath());
                }
                catch (IOException ex) {
                    ex.printStackTrace(System.err);
                }
            }
            else
                file = f;

            index = ixTab;
            setLayout(new BorderLayout());
            setOpaque(false);

            nameInLabel = name;
            bEmphasized = false;
            bAsteriskShown = false;
            lbName = new JLabel();
            lbName.setOpaque(false);
            // The label is always rebuilt from these three fields, so they must be set before this
            // call.
            updateLabel();
            add(lbName, BorderLayout.WEST);

            closeButton = new Button(ixTab);
            add(closeButton, BorderLayout.EAST);

            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Selecting the tab and focusing use the stored index, which must be kept
                    // current through setIndex when tabs are removed.
                    setCurrentIndex(index);
                    getEditor(index).requestFocusInWindow();
                }
            });
            
        } //constructor
        
        
        /** Send the index to button. */
        public void setIndex(int ixTab) {
            index = ixTab;
            // The close button holds its own copy of the index and must be kept in step with it.
            closeButton.setTabIndex(ixTab);
        }
        
        
        /** Show or hide the asterisk in the label. */
        public void showAsterisk(boolean show) {
            bAsteriskShown = show;
            updateLabel();
        } //showAsterisk()


        /** Set the name in the label. */
        public void setNameInLabel(String name) {
            nameInLabel = name;
            updateLabel();
        }

        
        /** Emphasize name in the label. */
        public void emphasizeNameInLabel(boolean emphasize) {
            bEmphasized = emphasize;
            updateLabel();
        }
        
        private void updateLabel()
        {
            StringBuilder buf = new StringBuilder();
            // HTML markup allows bold text and a colored asterisk; the name is inserted without
            // escaping.
            buf.append("<html>");
            if ( bEmphasized ) //then
                buf.append("<b>");
            if ( bAsteriskShown ) //then
                buf.append("<font color=\"#A00000\">*");
            buf.append(nameInLabel);
            if ( bAsteriskShown ) //then
                buf.append("</font>");
            if ( bEmphasized ) //then
                buf.append("</b>");
            buf.append("</html>");
            lbName.setText(buf.toString());
        }
        

        /**
         * Get the file associated with this tab header.
         */
        public File getFile()
        {
            return file;
        }
        
        
        /**
         * Associate a new file with this tab header.
         * @param file new file to be associated.
         */
        public void setFile(File file)
        {
            this.file = file;
        }
        
        
        // ========== Button class ========================================

        /** A button that closes a tab with the given index. */
        private class Button extends Common.CloseButton
        {
            private int ixTab;
            
            public Button(int ixTab)
            {
                this.ixTab = ixTab;
            }
            
            /** Set the tab index where this button is. */
            public void setTabIndex(int ixTab) {
                this.ixTab = ixTab;
            }
                
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The index is the one last set by setIndex, so it follows tab removals.
                closeTab(ixTab);
            } // mouseClicked()
        } //Button class

        // ========== end of Button class ==============================
    } //TabHeader class

    // ========== end of TabHeader class ===============================
} // LeftOrRightSide class
