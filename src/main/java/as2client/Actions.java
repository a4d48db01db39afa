/*
 * Builds one shared registry of Swing actions for the two-sided editor's menus and shortcut keys,
 * keyed by each action's NAME value. Every action carries a WhenEnabled bitmask under a private
 * key, and enableActions switches each one on or off by ANDing that mask with the current state's
 * bit. The actions themselves hold little logic: they hand work to singletons such as MainPanel,
 * MyEditorKit, the dialogs and Executor, and most look up the current editor at the moment they
 * fire. getInstance creates the registry on first use; the constructor registers every action,
 * links Undo and Redo to each other, and then applies the no-tab state.
 */
package as2client;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.undo.UndoManager;

public class Actions {

    /**
     * Key under which each action stores its WhenEnabled value. enableActions reads it back and
     * casts it for every registered action, so each action put into the map must have one set.
     * MyAbstractAction sets a default, but actions built on DefaultEditorKit classes or plain
     * AbstractAction must set it themselves.
     */
    private static final String WHEN_ENABLED = "WhenEnabled";
    
    // Definitions of “When Enabled” key values.
    public enum WhenEnabled {
        /**
         * One bit per editor state, so states and action masks can be combined with bitwise OR and
         * tested with AND.
         */
        WHEN_LEFT_ACTIVE(1),
        WHEN_RIGHT_ACTIVE(2),
        WHEN_NONE_ACTIVE(4),
        /**
         * 1 | 2 = 3, so an action with this mask is on while a tab on either side is active, but
         * off when nothing is open.
         */
        WHEN_EDITING(WHEN_LEFT_ACTIVE.getValue() | WHEN_RIGHT_ACTIVE.getValue()),
        /**
         * 3 | 4 = 7, which shares a bit with every single state, so the action is never switched
         * off by enableActions. Each of these two constants reads constants declared above it, so
         * the declaration order must be kept.
         */
        ALWAYS(WHEN_EDITING .getValue() | WHEN_NONE_ACTIVE.getValue());
        
        private int value;
        private WhenEnabled(int value) {
            this.value = value;
        }
        public int getValue() { return value; }
    }

    /**
     * A version of AbstractAction that has the constructor I need.
     */
    public static abstract class MyAbstractAction extends AbstractAction {
        /**
         * Construct a MyAbstractAction with the given attributes.
         */
        protected MyAbstractAction(Strings.Menus menuItem,
                KeyStroke accelerator) {
            // Takes name, description and mnemonic from the menu entry and passes no icon, so the
            // menu definition alone decides the map key and the menu text.
            this(menuItem.getName(),
                    menuItem.getDescription(),
                    menuItem.getMnemonic(),
                    accelerator,
                    null);
        }

        /**
         * Construct a MyAbstractAction with the given attributes.
         */
        protected MyAbstractAction(String name, String description, int mnemonic,
                KeyStroke accelerator) {
            this(name, description, mnemonic, accelerator, null);
        }
        
        /**
         * Construct a MyAbstractAction with the given attributes.
         */
        protected MyAbstractAction(String name, String description, int mnemonic,
                KeyStroke accelerator, ImageIcon icon) {
            // super(name, icon) stores NAME and SMALL_ICON; NAME later becomes the key in the
            // action map, so two actions with the same name would replace one another.
            super(name, icon);
            putValue(SHORT_DESCRIPTION, description);
            putValue(MNEMONIC_KEY, mnemonic);
            putValue(ACCELERATOR_KEY, accelerator);
            // Default mask; subclasses that need a narrower one overwrite it with putValue after
            // this constructor returns.
            putValue(WHEN_ENABLED, WhenEnabled.ALWAYS);
        }
    }
    
    // -----
    // File →New action
    private static class ActionNew extends MyAbstractAction {
        public ActionNew() {
            super(Strings.Menus.FILE_NEW,
                    KeyStroke.getKeyStroke(KeyEvent.VK_N,
                            KeyEvent.CTRL_DOWN_MASK));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Keeps the default mask of ALWAYS, so a new file can be started even when no tab is
            // open.
            MainPanel.getInstance().openNewFile();
        }
    }
    
    // -----
    // File→Open… (Left side) action
    private static class ActionOpenLeft extends MyAbstractAction {
        public ActionOpenLeft() {
            super(Strings.Menus.FILE_OPEN_LEFT,
                    KeyStroke.getKeyStroke(KeyEvent.VK_L,
                                           KeyEvent.CTRL_DOWN_MASK));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Passes true here and false in ActionOpenRight; that flag alone selects which side
            // openFile works on.
            MainPanel.getInstance().openFile(true);
        }
    }
    
    // -----
    // File→Open… (Right side) action
    private static class ActionOpenRight extends MyAbstractAction {
        public ActionOpenRight() {
            super(Strings.Menus.FILE_OPEN_RIGHT,
                    KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                           KeyEvent.CTRL_DOWN_MASK));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().openFile(false);
        }
        
    }
    
    // -----
    // File→Save action
    private static class ActionSave extends MyAbstractAction {
        public ActionSave() {
            super(Strings.Menus.FILE_SAVE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                           KeyEvent.CTRL_DOWN_MASK));
            // Mask 2: enabled only in the right-active state, since 2 & 1 and 2 & 4 are both zero.
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MyEditorKit.getInstance().saveCurrentEditor();
        }
    }
    
    // -----
    // File→Save As… action
    private static class ActionSaveAs extends MyAbstractAction {
        public ActionSaveAs() {
            // Passing null leaves this action without a shortcut key.
            super(Strings.Menus.FILE_SAVE_AS, null);
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MyEditorKit.getInstance().saveCurrentEditorAs();
        }
    }
    
    // -----
    // File→Close action
    private static class ActionClose extends MyAbstractAction {
        public ActionClose() {
            super(Strings.Menus.FILE_CLOSE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                           KeyEvent.CTRL_DOWN_MASK));
            // Mask 3 enables Close while a tab on either side is active.
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MyEditorKit kit = MyEditorKit.getInstance();
            Editor editor = kit.getCurrentEditor();
            // With no current editor the command does nothing rather than failing.
            if (editor != null) {
                LeftOrRightSide side = editor.getSide();
                int ixTab = editor.getTabIndex();
                // The tab is closed through the side object that owns it, using the editor's tab
                // index on that side.
                side.closeTab(ixTab);
            }
        }
    }
    
    // -----
    // File→Copy to Right action
    private static class ActionCopyToRight extends MyAbstractAction {
        public ActionCopyToRight() {
            super(Strings.Menus.FILE_COPY_TO_RIGHT,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.SHIFT_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel mp = MainPanel.getInstance();
            // The editor comes from MainPanel rather than from MyEditorKit, and a null result
            // skips the copy.
            Editor editor = mp.getCurrentEditor(true);
            if (editor != null) {
                mp.copyToRightSide(editor);
            }
        }
    }
    
    // -----
    // File→Exit action
    private static class ActionExit extends MyAbstractAction {
        public ActionExit() {
            super(Strings.Menus.FILE_EXIT,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                                           KeyEvent.ALT_DOWN_MASK));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            JFrame mainWindow = MainWindow.getInstance();
            // Posting WINDOW_CLOSING instead of ending the program directly sends the same event a
            // click on the window's close button would, so the frame's close handling and window
            // listeners decide what happens next.
            mainWindow.dispatchEvent(
                    new WindowEvent(mainWindow, WindowEvent.WINDOW_CLOSING));
        }
    }
    
    // -----
    // Undo action
    private static class ActionUndo extends MyAbstractAction {
        /**
         * Partner action, set through setActionRedo after construction; actionPerformed refreshes
         * it, so the link must be in place before the first undo.
         */
        private ActionRedo actionRedo;
        public ActionUndo() {
            super(Strings.Menus.EDIT_UNDO,
                    KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                           KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
            // Starts disabled; enableActions later sets the state by mask alone, so it is
            // updateState and updateUndoRedoState that tie it to the undo history.
            this.setEnabled(false);
        }
        public void setActionRedo(ActionRedo actionRedo) {
            this.actionRedo = actionRedo;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Relies on a current editor being present; its mask enables the action only when the
            // right side is active.
            UndoManager undoManager = MyEditorKit.getInstance().
                    getCurrentEditor().getUndoManager();
            // Guarded because UndoManager.undo throws CannotUndoException when there is nothing
            // left to undo.
            if (undoManager.canUndo()) {
                undoManager.undo();
            }
            // Both states are refreshed, because undoing changes what can be redone. With one edit
            // recorded, undo leaves canUndo false and canRedo true, so Undo turns off and Redo
            // turns on.
            updateState(undoManager);
            actionRedo.updateState(undoManager);
        }
        public void updateState(UndoManager undoManager) {
            // Public so that updateUndoRedoState can also call it after edits made outside this
            // action.
            setEnabled(undoManager.canUndo());
        }
    }
    
    // -----
    // Redo action
    private static class ActionRedo extends MyAbstractAction {
        /**
         * Partner action, set through setActionUndo; it must be linked before the first redo
         * because actionPerformed calls it.
         */
        private ActionUndo actionUndo;
        public ActionRedo() {
            super(Strings.Menus.EDIT_REDO,
                    KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                                           KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
            // Starts disabled until an UndoManager reports something to redo.
            this.setEnabled(false);
        }
        public void setActionUndo(ActionUndo actionUndo) {
            this.actionUndo = actionUndo;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            UndoManager undoManager = MyEditorKit.getInstance().
                    getCurrentEditor().getUndoManager();
            // Guarded because UndoManager.redo throws CannotRedoException when there is nothing to
            // redo.
            if (undoManager.canRedo()) {
                undoManager.redo();
            }
            // After a redo the undo state changes as well, so both actions are refreshed, the
            // mirror of ActionUndo.
            updateState(undoManager);
            actionUndo.updateState(undoManager);
        }
        public void updateState(UndoManager undoManager) {
            setEnabled(undoManager.canRedo());
        }
    }

    // -----
    // Cut action
    private static class ActionCut extends DefaultEditorKit.CutAction {
        /**
         * Keeps DefaultEditorKit's cut behaviour, which works on the focused text component; only
         * the display values and the map key are replaced.
         */
        public ActionCut() {
            // The NAME from the menu definition replaces the default one, which also makes it the
            // key this action is stored under.
            putValue(NAME, Strings.Menus.EDIT_CUT.getName());
            putValue(SHORT_DESCRIPTION, Strings.Menus.EDIT_CUT.getDescription());
            putValue(MNEMONIC_KEY, Strings.Menus.EDIT_CUT.getMnemonic());
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,
                    KeyEvent.CTRL_DOWN_MASK));
            // Set explicitly because this class does not inherit MyAbstractAction's default mask;
            // cutting changes text, so it is limited to the right side.
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
    }

    // -----
    // Copy action
    private static class ActionCopy extends DefaultEditorKit.CopyAction {
        public ActionCopy() {
            putValue(NAME, Strings.Menus.EDIT_COPY.getName());
            putValue(SHORT_DESCRIPTION, Strings.Menus.EDIT_COPY.getDescription());
            putValue(MNEMONIC_KEY, Strings.Menus.EDIT_COPY.getMnemonic());
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C,
                    KeyEvent.CTRL_DOWN_MASK));
            // Copying does not change text, so Copy is allowed on either side, unlike Cut and
            // Paste.
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
    }

    // -----
    // Paste action
    private static class ActionPaste extends DefaultEditorKit.PasteAction {
        public ActionPaste() {
            putValue(NAME, Strings.Menus.EDIT_PASTE.getName());
            putValue(SHORT_DESCRIPTION, Strings.Menus.EDIT_PASTE.getDescription());
            putValue(MNEMONIC_KEY, Strings.Menus.EDIT_PASTE.getMnemonic());
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V,
                    KeyEvent.CTRL_DOWN_MASK));
            // Paste changes text, so like Cut it needs the right-active state.
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
    }

    // -----
    // Select All action
    private static class ActionSelectAll extends MyAbstractAction {
        public ActionSelectAll() {
            super(Strings.Menus.EDIT_SELECT_ALL,
                    KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Hands the event to the action that MyEditorKit returns for DefaultEditorKit's
            // select-all name, so selection follows that kit's own behaviour.
            Action action = MyEditorKit.getInstance().
                    getAction(DefaultEditorKit.selectAllAction);
            action.actionPerformed(e);
        }
    }

    // -----
    // Increase Indent action
    private static class ActionIncreaseIndent extends MyAbstractAction {
        public ActionIncreaseIndent() {
            super(Strings.Menus.EDIT_INCREASE_INDENT,
                    KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            // Checked again here as well as by the mask, so that a key binding firing with no
            // editor, or with a left-side editor, leaves the text unchanged.
            if ((editor == null) || editor.isOnLeftSide()) {
                return;
            }
            editor.indentRight();
        }
    }

    // -----
    // Decrease Indent action
    private static class ActionDecreaseIndent extends MyAbstractAction {
        public ActionDecreaseIndent() {
            super(Strings.Menus.EDIT_DECREASE_INDENT,
                    KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            // Same guard as Increase Indent: no editor or a left-side editor means no change.
            if ((editor == null) || editor.isOnLeftSide()) {
                return;
            }
            editor.indentLeft();
        }
    }
    
    // -----
    // Find action
    private static class ActionFind extends MyAbstractAction {
        public ActionFind() {
            super(Strings.Menus.SEARCH_FIND,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Passes false here and true in ActionReplace; the flag is the only difference between
            // opening the dialog for Find and for Replace.
            FindReplaceDialog.getInstance().showDialog(false);
        }
    }

    // -----
    // Find Next action
    private static class ActionFindNext extends MyAbstractAction {
        public ActionFindNext() {
            super(Strings.Menus.SEARCH_FIND_NEXT,
                    KeyStroke.getKeyStroke("F3"));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MyEditorKit.getInstance().findNext();
        }
    }

    // -----
    // Find Previous action
    private static class ActionFindPrevious extends MyAbstractAction {
        public ActionFindPrevious() {
            super(Strings.Menus.SEARCH_FIND_PREVIOUS,
                    KeyStroke.getKeyStroke("shift F3"));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MyEditorKit.getInstance().findPrevious();
        }
    }

    // -----
    // Replace action
    private static class ActionReplace extends MyAbstractAction {
        public ActionReplace() {
            super(Strings.Menus.SEARCH_REPLACE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
            // Replace changes text, so unlike Find it needs the right-active state.
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            FindReplaceDialog.getInstance().showDialog(true);
        }
    }

    // -----
    // Go To Line action
    private static class ActionGoToLine extends MyAbstractAction {
        public ActionGoToLine() {
            super(Strings.Menus.SEARCH_GO_TO_LINE, KeyStroke.getKeyStroke("ctrl G"));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            if (editor != null) {
                MainPanel mp = MainPanel.getInstance();
                // With null selection values the option pane shows a text field, filled in with
                // the current line number; it returns null if the user cancels.
                Object choice = JOptionPane.showInputDialog(
                        mp,
                        Strings.GO_TO_LINE_PROMPT.get(),
                        Strings.GO_TO_LINE_TITLE.get(),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        editor.currentLineNumber());
                // A null choice means the dialog was cancelled, so the caret stays where it is.
                if (choice != null) {
                    try {
                        // The typed text is parsed as an int, so "42" calls goToLine(42) while
                        // "abc" throws NumberFormatException and is dropped below. Whether the
                        // number is in range is left to goToLine.
                        editor.goToLine(Integer.parseInt(choice.toString()));
                    } catch (NumberFormatException ex) {
                        // Input that is not a line number is ignored.
                    }
                }
            }
        }
    }

    // -----
    // Matching Brace action
    private static class ActionMatchingBrace extends MyAbstractAction {
        public ActionMatchingBrace() {
            super(Strings.Menus.SEARCH_MATCHING_BRACE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            if (editor != null) {
                // A null editor means no tab is active, and the key press is ignored.
                editor.goToMatchingBrace();
            }
        }
    }

    // -----
    // Run→Compile action
    private static class ActionCompile extends MyAbstractAction {
        public ActionCompile() {
            super(Strings.Menus.RUN_COMPILE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // The string must match the name of a method with no parameters declared on the
            // editor's runtime class, because compileOrRun looks it up by reflection.
            compileOrRun("compile");
        }
    }

    // -----
    // Run→Run action
    private static class ActionRun extends MyAbstractAction {
        public ActionRun() {
            super(Strings.Menus.RUN_RUN, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            compileOrRun("run");
        }
    }

    // -----
    // Run→Run with Parameters action
    private static class ActionRunWithParameters extends MyAbstractAction {
        public ActionRunWithParameters() {
            super(Strings.Menus.RUN_RUN_WITH_PARAMETERS,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            compileOrRun("runWithParameters");
        }
    }
    
    /**
     * If there is a current editor, saves it when it is on the right side,
     * and if that succeeds (or the editor is on the left side) calls one of
     * the Editor methods <code>compile()</code>, <code>run()</code>, or
     * <code>runWithParameters()</code>.
     */
    private static void compileOrRun(String methodName) {
        // All three Run actions share this path; only the method name they pass differs.
        Editor editor = MyEditorKit.getInstance().getCurrentEditor();
        if (editor != null) {
            // A right-side editor that reports itself both saved and unnamed makes the command
            // return at once, with no save prompt and no compile or run.
            if (!editor.isOnLeftSide() && editor.isSaved() && editor.isUnnamed()) {
                return;
            }
            // Short-circuit order matters: left-side editors are never saved, and right-side
            // editors go on only when saveEditor returns true, so a failed or cancelled save stops
            // the compile or run.
            if (editor.isOnLeftSide() || MyEditorKit.saveEditor(editor)) {
                try {
                    // The method to call is compile(), run() or
                    // runWithParameters() of the editor's own class. All three
                    // take no parameters, so reflection picks the right one
                    // by name.
                    Method method = editor.getClass().getDeclaredMethod(methodName);
                    // Any exception thrown inside compile(), run() or runWithParameters() arrives
                    // here wrapped in InvocationTargetException.
                    method.invoke(editor);
                } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException ex) {
                    // Failures are only printed to standard error; nothing is shown to the user.
                    ex.printStackTrace(System.err);
                }
            }
        }
    }
    
    // -----
    // Settings action
    private static class ActionSettings extends MyAbstractAction {
        public ActionSettings() {
            super(Strings.Menus.OPTIONS_SETTINGS, null);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Actions actions = Actions.getInstance();
            // The state mask is saved before the dialog opens so it can be put back afterwards,
            // whatever enableActions calls happen while the dialog is up.
            WhenEnabled oldWE = actions.getWhenEnabled();
            SettingsDialog dialog = SettingsDialog.getInstance();
            dialog.showDialog();
            // Restores enablement before the confirmation check, so it is restored both when the
            // dialog is confirmed and when it is cancelled.
            actions.enableActions(oldWE);
            // New settings reach the panel and the executor only when the dialog ended with
            // confirmation.
            if (dialog.hasExitedWithConfirmation()) {
                MainPanel.getInstance().putSettingsIntoEffect();
                Executor.getInstance().putSettingsIntoEffect();
            }
        }
    }
    
    // -----
    // Color Schemes action
    private static class ActionColorSchemes extends MyAbstractAction {
        public ActionColorSchemes() {
            super(Strings.Menus.OPTIONS_COLOR_SCHEMES, null);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Actions actions = Actions.getInstance();
            // Same save-and-restore of the state mask as in ActionSettings.
            WhenEnabled oldWE = actions.getWhenEnabled();
            ColorSchemesDialog1 dialog = ColorSchemesDialog1.getInstance();
            dialog.showDialog();
            actions.enableActions(oldWE);
            // The panel is refreshed only if the active scheme changed, not after edits that leave
            // it unchanged.
            if (dialog.hasActiveSchemeChanged()) {
                MainPanel.getInstance().putSettingsIntoEffect();
            }
        }
    }

    // -----
    // Increase Font Size action
    private static class ActionIncreaseFontSize extends MyAbstractAction {
        public ActionIncreaseFontSize() {
            super(Strings.Menus.OPTIONS_INCREASE_FONT_SIZE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            if (editor == null) {
                return;
            }
            // Steps the size by one; ActionReduceFontSize passes -1 to the same method.
            editor.increaseFontSize(1);
        }
    }

    // -----
    // Reduce Font Size action
    private static class ActionReduceFontSize extends MyAbstractAction {
        public ActionReduceFontSize() {
            super(Strings.Menus.OPTIONS_REDUCE_FONT_SIZE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            if (editor == null) {
                return;
            }
            editor.increaseFontSize(-1);
        }
    }
    
    // -----
    // Next Tab action
    private static class ActionNextTab extends MyAbstractAction {
        public ActionNextTab() {
            super(Strings.Menus.WINDOW_NEXT_TAB,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().activateNextTab();
        }
    }

    // -----
    // Previous Tab action
    private static class ActionPreviousTab extends MyAbstractAction {
        public ActionPreviousTab() {
            super(Strings.Menus.WINDOW_PREVIOUS_TAB,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F6,
                            KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().activatePreviousTab();
        }
    }

    // -----
    // Other Side action
    private static class ActionOtherSide extends MyAbstractAction {
        public ActionOtherSide() {
            super(Strings.Menus.WINDOW_OTHER_SIDE,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().goToOtherSide();
        }
    }

    // -----
    // Left Only action
    private static class ActionLeftOnly extends MyAbstractAction {
        public ActionLeftOnly() {
            // No shortcut and the default mask, so the layout commands stay available even when no
            // tab is open.
            super(Strings.Menus.WINDOW_LEFT_ONLY, null);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().showOnlyLeftSide();
        }
    }

    // -----
    // Right Only action
    private static class ActionRightOnly extends MyAbstractAction {
        public ActionRightOnly() {
            super(Strings.Menus.WINDOW_RIGHT_ONLY, null);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().showOnlyRightSide();
        }
    }

    // -----
    // Equal Width action
    private static class ActionEqualWidth extends MyAbstractAction {
        public ActionEqualWidth() {
            super(Strings.Menus.WINDOW_EQUAL_WIDTH, null);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().divideEvenly();
        }
    }
    
    // -----
    // Refresh action
    private static class ActionRefresh extends MyAbstractAction {
        public ActionRefresh() {
            // F5 with no modifier, enabled only while a tab is active.
            super(Strings.Menus.WINDOW_REFRESH, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            MainPanel.getInstance().refresh();
        }
    }

    // -----
    // About action
    private static class ActionAbout extends MyAbstractAction {
        public ActionAbout() {
            super(Strings.Menus.HELP_ABOUT, null);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // The logo icon is passed as the message itself, and PLAIN_MESSAGE stops the option
            // pane from adding its own icon, so the dialog shows the logo under the HELP_ABOUT
            // title.
            ImageIcon icon = Common.loadIcon(Strings.LOGO.get());
            JFrame mainWindow = MainWindow.getInstance();
            String name = Strings.HELP_ABOUT.get();
            JOptionPane.showMessageDialog(mainWindow, icon, name, JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    // =====
    
    // Own versions of the Enter and Home actions, used in place of the
    // default ones.
    
    // -----
    // Enter action
    private static class ActionEnter extends DefaultEditorKit.InsertBreakAction {
        /**
         * Builds on DefaultEditorKit.InsertBreakAction but replaces its actionPerformed, so the
         * inherited class mainly supplies the action type.
         */
        public ActionEnter() {
            // NAME comes from Strings.ENTER_ACTION, and that is the key the action is registered
            // under.
            putValue(NAME, Strings.ENTER_ACTION.get());
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_RIGHT_ACTIVE);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Expects a current editor; the right-side mask governs when this action is enabled.
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            if (editor.isOnLeftSide()) {
                // Enter on the left side does nothing.
                return;
            }
            // Line breaks on the right side go through the editor's own method instead of the
            // default insert-break code.
            editor.insertLineBreak();
        }
    }
    
    // -----
    // Home action
    private static class ActionHome extends AbstractAction {
        /**
         * Extends AbstractAction directly, so it gets no default mask from MyAbstractAction; the
         * WHEN_ENABLED value set here is required by enableActions.
         */
        public ActionHome() {
            putValue(NAME, Strings.HOME_ACTION.get());
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
            putValue(WHEN_ENABLED, WhenEnabled.WHEN_EDITING);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            Editor editor = MyEditorKit.getInstance().getCurrentEditor();
            // Home moves the caret through the editor's own method, on either side.
            editor.goToBeginningOfCurrentLine();
        }
    }
    
    // =====

    /**
     * A class to assign a key and an action to Esc.
     */
    public static class ActionCancel extends MyAbstractAction {
        /**
         * The dialog this action hides; each dialog builds its own ActionCancel, and none is added
         * to the shared action map.
         */
        private JDialog dialog;
        public ActionCancel(JDialog dialog, String name) {
            // VK_UNDEFINED leaves the action without a mnemonic, the name doubles as the
            // description, and Common.ESC_STROKE supplies the Esc key binding.
            super(name, name, KeyEvent.VK_UNDEFINED, Common.ESC_STROKE);
            this.dialog = dialog;
        }
        public ActionCancel(JDialog dialog) {
            this(dialog, Strings.CANCEL.get());
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // setVisible(false) hides the dialog without disposing it, so it can be shown again
            // later.
            dialog.setVisible(false);
        }
    }
    
    // =====
    
    private static Actions actions = null;
    /**
     * Keyed by each action's NAME value; a later action with the same name replaces an earlier
     * one.
     */
    private Map<String, Action> actionMap = new HashMap<>();
    /**
     * Last state passed to enableActions; the settings and colour-scheme actions read it and
     * restore it after their dialogs.
     */
    private WhenEnabled whenEnabled;

    /**
     * Returns the singleton instance.
     */
    public static Actions getInstance() {
        // Created on first use rather than when the class loads, so the first caller triggers
        // building every action.
        if (actions == null) {
            actions = new Actions();
        }
        return actions;
    }
    
    /**
     * Registers every menu and key action, links Undo and Redo, and ends with the no-tab state.
     */
    private Actions() {
        // File menu
        addAction(new ActionNew());
        addAction(new ActionOpenLeft());
        addAction(new ActionOpenRight());
        addAction(new ActionSave());
        addAction(new ActionSaveAs());
        addAction(new ActionClose());
        addAction(new ActionCopyToRight());
        addAction(new ActionExit());
        
        // Edit menu
        ActionUndo actionUndo = new ActionUndo();
        ActionRedo actionRedo = new ActionRedo();
        // Each of the two refreshes the other after acting, so both links are set before either
        // one is used.
        actionUndo.setActionRedo(actionRedo);
        actionRedo.setActionUndo(actionUndo);
        addAction(actionUndo);
        addAction(actionRedo);
        addAction(new ActionCut());
        addAction(new ActionCopy());
        addAction(new ActionPaste());
        addAction(new ActionSelectAll());
        addAction(new ActionIncreaseIndent());
        addAction(new ActionDecreaseIndent());
        
        // Search menu
        addAction(new ActionFind());
        addAction(new ActionFindNext());
        addAction(new ActionFindPrevious());
        addAction(new ActionReplace());
        addAction(new ActionGoToLine());
        addAction(new ActionMatchingBrace());
        
        // Run menu
        addAction(new ActionCompile());
        addAction(new ActionRun());
        addAction(new ActionRunWithParameters());
        
        // Options menu
        addAction(new ActionSettings());
        addAction(new ActionColorSchemes());
        addAction(new ActionIncreaseFontSize());
        addAction(new ActionReduceFontSize());
        
        // Window menu
        addAction(new ActionNextTab());
        addAction(new ActionPreviousTab());
        addAction(new ActionOtherSide());
        addAction(new ActionLeftOnly());
        addAction(new ActionRightOnly());
        addAction(new ActionEqualWidth());
        addAction(new ActionRefresh());
        
        // Help menu
        addAction(new ActionAbout());
        
        // Defined to replace troublesome Java defaults
        addAction(new ActionEnter());
        // Last registration. After it the constructor applies WHEN_NONE_ACTIVE (4): New, the Open
        // actions, Exit, Settings, Colour Schemes, the layout commands and About, all with mask 7,
        // start enabled, while every action with mask 2 or 3 starts disabled.
        addAction(new ActionHome());
        
        // No tabs are at first open when the application is started
        enableActions(WhenEnabled.WHEN_NONE_ACTIVE);
    }
    
    /**
     * Locates an Action by its name.
     * @param actionName the name of the desired Action.
     * @return the desired Action if found, otherwise null.
     */
    public Action getAction(String actionName) {
        // Returns null for a name that was never registered.
        return actionMap.get(actionName);
    }
    
    /**
     * Locates an Action by its name in a Strings.Menus enum value.
     * @param action the desired Action.
     * @return the desired Action if found, otherwise null.
     */
    public Action getAction(Strings.Menus action) {
        // Looks up by the menu entry's name, which is the key MyAbstractAction used when the
        // action was built.
        return actionMap.get(action.getName());
    }
    
    /**
     * Returns a WhenEnabled enum value describing what state is currently
     * active.
     */
    public WhenEnabled getWhenEnabled() {
        // Null only while the constructor is still registering actions.
        return whenEnabled;
    }
    
    /**
     * Adds an action to the Actions Map, keyed by its name.
     * @param action the action to be added.
     */
    private void addAction(Action action) {
        // NAME is cast to String, so each registered action must have a String name.
        actionMap.put((String)action.getValue(Action.NAME), action);
    }
    
    /**
     * Updates as necessary the enabling state of the Undo and Redo actions.
     * @param undoManager the UndoManager.
     */
    public void updateUndoRedoState(UndoManager undoManager) {
        ((ActionUndo)getAction(Strings.Menus.EDIT_UNDO.getName()))
                .updateState(undoManager);
        ((ActionRedo)getAction(Strings.Menus.EDIT_REDO.getName()))
                .updateState(undoManager);
    }
    
    /**
     * Enables the appropriate actions depending on whether an Editor is open.
     * @param whenEnabled indicates what Actions to enable.
     */
    public final void enableActions(WhenEnabled whenEnabled) {
        // Stored so that dialogs can read the current state and put it back afterwards.
        this.whenEnabled = whenEnabled;
        for (Action action : actionMap.values()) {
            // The cast relies on every registered action having a WhenEnabled value under this
            // key.
            WhenEnabled we = (WhenEnabled)action.getValue(WHEN_ENABLED);
            // Worked case with state WHEN_RIGHT_ACTIVE (2): Save with mask 2 gives 2 & 2 = 2,
            // enabled; Close with mask 3 gives 2, enabled. With state WHEN_NONE_ACTIVE (4), Close
            // gives 3 & 4 = 0, disabled, while New with mask 7 gives 4, enabled.
            boolean bEnable = (we.getValue() & whenEnabled.getValue()) != 0;
            // Applies to every registered action, Undo and Redo included, using the mask alone and
            // not the undo history.
            action.setEnabled(bEnable);
        }
    }
    
}
