/*
 * Exercises the File, Edit, Options and Window actions on the running application through TestApp
 * helpers, checking editor text, tab labels, files on disk and whether actions are enabled. Where
 * an action opens a modal dialog, it is started with actLater and the dialog is then filled in
 * with answer. All tests share one application started once, and each writes its own files under
 * me/ or assistant/, so tab indexes are read when needed instead of assumed.
 */
package as2client;

import static as2client.TestApp.act;
import static as2client.TestApp.actLater;
import static as2client.TestApp.answer;
import static as2client.TestApp.onEdt;
import static as2client.TestApp.open;
import static as2client.TestApp.run;
import static as2client.TestApp.side;
import static as2client.TestApp.tabLabel;
import static as2client.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of the File, Edit, Options and Window menus, through the actions that run them. */
class EditorJobsTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Reads the enabled state of the shared Action behind a menu item.
     */
    private static boolean enabled(Strings.Menus menu) {
        return Actions.getInstance().getAction(menu).isEnabled();
    }

    @Test
    void newFileIsSavedUnderTheTypedNameAndRenamed() throws Exception {
        act(Strings.Menus.FILE_NEW);
        LeftOrRightSide right = side(false);
        // The new file opens on the right side; its index is kept to read that tab's label later.
        int ix = onEdt(right::getCurrentIndex);
        Editor editor = onEdt(() -> TestApp.makeCurrent(right.getCurrentEditor()));
        assertTrue(editor.isUnnamed());
        // A fresh unnamed tab shows "(unnamed)" without the "*" that marks unsaved changes.
        assertTrue(tabLabel(right, ix).contains("(unnamed)") && !tabLabel(right, ix).contains("*"));

        run(() -> editor.replaceSelection("class Saved {}"));
        assertTrue(tabLabel(right, ix).contains("*(unnamed)"));

        actLater(Strings.Menus.FILE_SAVE);
        // Saving an unnamed editor asks for a name; "Saved" without an extension becomes
        // me/Saved.java.
        answer("Saved", "Save");
        File saved = new File(TestApp.base, "me/Saved.java");
        waitFor(editor::isSaved);
        assertEquals("class Saved {}", TestApp.read(saved));
        assertFalse(tabLabel(right, ix).contains("*"));
        assertTrue(tabLabel(right, ix).contains("Saved.java"));
        // A saved file is saved again without a question.
        assertTrue(onEdt(() -> MyEditorKit.saveEditor(editor)));

        // Save As to an existing name asks first; No leaves the file as it was.
        run(() -> editor.replaceSelection(" "));
        actLater(Strings.Menus.FILE_SAVE_AS);
        // "Saved.java" names the existing file, so a confirmation follows; No must leave both the
        // disk content and the editor's unsaved state as they were.
        answer("Saved.java", "Save");
        answer(null, "No");
        assertEquals("class Saved {}", TestApp.read(saved));
        assertFalse(editor.isSaved());
    }

    @Test
    void leftFileIsReadOnlyAndIsCopiedToTheRightTab() throws Exception {
        File left = TestApp.write(new File(TestApp.base, "assistant/Copied.java"), "class Copied {}\n");
        // An unnamed tab before the copy's tab must not be mistaken for it.
        act(Strings.Menus.FILE_NEW);
        Editor unnamed = onEdt(() -> side(false).getCurrentEditor());
        Editor editor = open(true, left);
        assertEquals("class Copied {}\n", editor.getText());
        // The left side is read-only, so typed text is dropped and the text stays as on disk.
        run(() -> editor.replaceSelection("typed"));
        assertEquals("class Copied {}\n", editor.getText());

        // Copying writes me/Copied.java under the same name and opens it in a right tab.
        act(Strings.Menus.FILE_COPY_TO_RIGHT);
        File right = new File(TestApp.base, "me/Copied.java");
        waitFor(() -> side(false).findTab(right) >= 0);
        assertEquals("class Copied {}\n", TestApp.read(right));

        // Copying again asks before overwriting, and Yes reloads the right tab of that file.
        TestApp.write(left, "class Copied { int changed; }\n");
        actLater(Strings.Menus.FILE_COPY_TO_RIGHT);
        answer(null, "Yes");
        waitFor(() -> side(false).getCurrentEditor().getText().contains("changed"));
        // The copy's tab, compared by canonical path, must be current, not the unnamed tab opened
        // earlier.
        assertEquals(right.getCanonicalFile(), onEdt(() -> side(false).getCurrentEditor().getCurrentFile().getCanonicalFile()));
        assertTrue(unnamed.isUnnamed());
        assertEquals("", unnamed.getText());
    }

    @Test
    void undoRedoAndTheEditingKeys() throws Exception {
        Editor editor = open(false, TestApp.write(new File(TestApp.base, "me/Keys.java"), "  int a;"));
        run(() -> {
            // Position 8 is the end of "  int a;"; Enter inserts a newline plus that line's
            // two-space indentation.
            editor.setCaretPosition(8);
            Actions.getInstance().getAction(Strings.ENTER_ACTION.get()).actionPerformed(null);
        });
        assertEquals("  int a;\n  ", editor.getText());
        assertTrue(enabled(Strings.Menus.EDIT_UNDO));

        // One undo removes the newline and its indentation together, leaving nothing more to undo.
        act(Strings.Menus.EDIT_UNDO);
        assertEquals("  int a;", editor.getText());
        assertFalse(enabled(Strings.Menus.EDIT_UNDO));
        assertTrue(enabled(Strings.Menus.EDIT_REDO));
        act(Strings.Menus.EDIT_REDO);
        assertEquals("  int a;\n  ", editor.getText());

        run(() -> {
            // Position 6 lies inside "int a;"; Home moves to 2, the first non-blank character, not
            // to column 0.
            editor.setCaretPosition(6);
            Actions.getInstance().getAction(Strings.HOME_ACTION.get()).actionPerformed(null);
        });
        assertEquals(2, (int) onEdt(editor::getCaretPosition));

        // Tab and Shift+Tab shift the selected lines by the tab indent; tabs become spaces.
        run(() -> editor.selectAll());
        // Both lines go from two to six spaces, four per step, the blank second line included.
        act(Strings.Menus.EDIT_INCREASE_INDENT);
        assertEquals("      int a;\n      ", editor.getText());
        // Two decreases take "      int a;" back to "int a;" and empty the all-space second line.
        act(Strings.Menus.EDIT_DECREASE_INDENT);
        act(Strings.Menus.EDIT_DECREASE_INDENT);
        assertEquals("int a;\n", editor.getText());
        // The whole text is still selected, so "\tx" replaces it; the tab is stored as four
        // spaces.
        run(() -> editor.replaceSelection("\tx"));
        assertEquals("    x", editor.getText());
    }

    @Test
    void tabsCloseAndAnUnsavedOneAsksFirst() throws Exception {
        LeftOrRightSide right = side(false);
        open(false, TestApp.write(new File(TestApp.base, "me/Closed.java"), "class Closed {}"));
        int count = onEdt(right::getEditorCount);
        act(Strings.Menus.FILE_CLOSE);
        assertEquals(count - 1, (int) onEdt(right::getEditorCount));

        File file = new File(TestApp.base, "me/Unsaved.java");
        Editor editor = open(false, TestApp.write(file, "class Unsaved {}"));
        run(() -> editor.replaceSelection("x"));
        JTabbedPane tabs = (JTabbedPane) TestApp.field(right, "tabbedPane");
        // The close button is the second child of the tab's header, found through the file's tab
        // index.
        Common.CloseButton closeButton = onEdt(() -> (Common.CloseButton) ((java.awt.Container)
                tabs.getTabComponentAt(right.findTab(file))).getComponent(1));
        // The click runs later on the EDT so the test thread stays free to answer; No closes the
        // tab without writing the typed x.
        SwingUtilities.invokeLater(() -> closeButton.mouseClicked(null));
        answer(null, "No");
        waitFor(() -> right.findTab(file) < 0);
        assertEquals("class Unsaved {}", TestApp.read(file));
    }

    @Test
    void fontSizeAndTabNavigation() throws Exception {
        Editor first = open(false, TestApp.write(new File(TestApp.base, "me/First.java"), "class First {}"));
        Editor second = open(false, TestApp.write(new File(TestApp.base, "me/Second.java"), "class Second {}"));
        int size = second.getFont().getSize();
        act(Strings.Menus.OPTIONS_INCREASE_FONT_SIZE);
        // Each step changes the current editor's font by one point.
        assertEquals(size + 1, second.getFont().getSize());
        act(Strings.Menus.OPTIONS_REDUCE_FONT_SIZE);
        assertEquals(size, second.getFont().getSize());

        // Previous Tab from Second reaches First, opened just before it.
        act(Strings.Menus.WINDOW_PREVIOUS_TAB);
        assertEquals(first, onEdt(() -> side(false).getCurrentEditor()));
        run(() -> TestApp.makeCurrent(first));
        // Only the current tab's label carries bold markup.
        assertTrue(tabLabel(side(false), first.getTabIndex()).contains("<b>"));
        assertFalse(tabLabel(side(false), second.getTabIndex()).contains("<b>"));
        act(Strings.Menus.WINDOW_NEXT_TAB);
        assertEquals(second, onEdt(() -> side(false).getCurrentEditor()));
    }
}
