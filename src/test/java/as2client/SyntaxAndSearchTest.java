/*
 * Drives the running program's editors to check syntax colouring, brace matching, the find and
 * replace dialog and go-to-line. Colouring is read back one character at a time by typeAt, which
 * asks the editor's document for the section covering a position. Search tests set the dialog's
 * private controls by reflection through click and read results through selected as "start:text".
 * The wrap test is ordered to run first, before any test calls click; JUnit's OrderAnnotation runs
 * methods without @Order after those that have one.
 */
package as2client;

import static as2client.TestApp.act;
import static as2client.TestApp.actLater;
import static as2client.TestApp.answer;
import static as2client.TestApp.field;
import static as2client.TestApp.onEdt;
import static as2client.TestApp.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Syntax colouring, find and replace, and navigation in the editor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyntaxAndSearchTest {

    @BeforeAll
    static void start() throws Exception {
        // TestApp.start returns at once after its first call, so every test class shares one
        // running program.
        TestApp.start();
    }

    /**
     * The interval of length 1 asks about just the character at position; a position outside every
     * section counts as NORMAL.
     */
    private static Editor.SyntaxElement typeAt(Editor editor, int position) {
        Editor.InterestingSection section =
                ((Editor.MyDocument) editor.getDocument()).getInterestingSectionInInterval(position, 1);
        return section == null ? Editor.SyntaxElement.NORMAL : section.getType();
    }

    /**
     * Left-side files go in the base's assistant folder and right-side ones in me, and opening
     * makes the editor current, so menu actions and the dialog act on it.
     */
    private static Editor editor(boolean left, String text) throws Exception {
        return TestApp.open(left, TestApp.write(File.createTempFile("Search", ".java",
                new File(TestApp.base, left ? "assistant" : "me")), text));
    }

    @Test
    void keywordsStringsAndCommentsAreFoundOnlyWhereTheyStand() throws Exception {
        // The word class appears as a keyword, inside a string, and in line and block comments;
        // there is also a char literal holding a double quote, a string with an escaped quote left
        // open at its line's end, and a block comment left open at the end of the text.
        String text = "class A { String s = \"class\"; char q = '\"'; // class\n"
                + "/* class */ int \"open\\\" class\nclass /* unterminated class";
        // This editor is constructed on the event dispatch thread, without opening a file.
        Editor editor = onEdt(() -> new Editor(false, text, null));
        assertEquals(Editor.SyntaxElement.KEYWORD, typeAt(editor, 0));
        // Offset 10 is the S of String, which is not a keyword.
        assertEquals(Editor.SyntaxElement.NORMAL, typeAt(editor, 10));
        // Searching from 5 skips the leading keyword and lands on class inside the string literal.
        assertEquals(Editor.SyntaxElement.STRING, typeAt(editor, text.indexOf("class", 5)));
        // The double quote inside the char literal belongs to that literal and must not open a
        // string.
        assertEquals(Editor.SyntaxElement.STRING, typeAt(editor, text.indexOf("'\"'") + 1));
        assertEquals(Editor.SyntaxElement.COMMENT, typeAt(editor, text.indexOf("// class") + 3));
        assertEquals(Editor.SyntaxElement.COMMENT, typeAt(editor, text.indexOf("/* class") + 3));
        assertEquals(Editor.SyntaxElement.KEYWORD, typeAt(editor, text.indexOf("int")));
        // An unterminated string ends with its line, an unterminated comment with the text.
        assertEquals(Editor.SyntaxElement.STRING, typeAt(editor, text.indexOf("\\\" class") + 3));
        // Plus one skips the newline and lands on the c of the keyword starting the third line.
        assertEquals(Editor.SyntaxElement.KEYWORD, typeAt(editor, text.indexOf("\nclass") + 1));
        // The last character still lies in the block comment opened on this line.
        assertEquals(Editor.SyntaxElement.COMMENT, typeAt(editor, text.length() - 1));

        // Typed text is scanned again by the kit's timer.
        run(() -> {
            // This editor was not opened through TestApp.open, so it is made current here before
            // the edit.
            TestApp.makeCurrent(editor);
            editor.setCaretPosition(0);
            // Typing x before class gives xclass, which is no longer a keyword, so offsets 0 and 1
            // must both turn NORMAL.
            editor.replaceSelection("x");
        });
        // The rescan happens later, so the result is polled for instead of checked at once.
        TestApp.waitFor(() -> typeAt(editor, 0) == Editor.SyntaxElement.NORMAL && typeAt(editor, 1) == Editor.SyntaxElement.NORMAL);
    }

    @Test
    void theBraceBesideTheCaretAndItsMatchAreMarkedAndCtrlMJumps() throws Exception {
        // The outer braces are at 0 and 14, the quoted brace at 5, the inner pair at 10 and 12,
        // and the length is 15.
        String text = "{ a(\"}\"); { } }";
        Editor editor = editor(false, text);
        run(() -> {
            editor.setCaretPosition(1);       // after the first brace
            // The analysis is called directly here instead of being waited for.
            editor.lexicallyAnalyze();
        });
        assertEquals(Editor.SyntaxElement.MATCHING_BRACE, typeAt(editor, 0));
        // The match is the last brace at 14: the quoted brace at 5 and the inner pair are passed
        // over.
        assertEquals(Editor.SyntaxElement.MATCHING_BRACE, typeAt(editor, text.length() - 1));
        assertEquals(Editor.SyntaxElement.NORMAL, typeAt(editor, text.indexOf("{ }")));
        act(Strings.Menus.SEARCH_MATCHING_BRACE);
        // From just after the first brace, the action moves the caret to just after its match, 15,
        // and a second run brings it back to 1.
        assertEquals(text.length(), (int) onEdt(editor::getCaretPosition));
        act(Strings.Menus.SEARCH_MATCHING_BRACE);
        assertEquals(1, (int) onEdt(editor::getCaretPosition));
    }

    @Test
    @Order(1)
    void wrapIsCheckedWhenTheDialogFirstOpens() throws Exception {
        // Being first, this test reads the wrap checkbox before any click has set it; the search
        // itself only exercises the dialog.
        FindReplaceDialog dialog = onEdt(FindReplaceDialog::getInstance);
        ((JTextField) field(dialog, "tfFind")).setText("nothing");
        run(((JButton) field(dialog, "bnFind"))::doClick);
        assertTrue(dialog.isWrap());
    }

    /** Sets the dialog's controls and clicks one of its buttons. */
    private static void click(String button, String find, String replace, boolean matchCase, boolean wholeWords,
            boolean backwards, boolean wrap) throws Exception {
        FindReplaceDialog dialog = onEdt(FindReplaceDialog::getInstance);
        run(() -> {
            try {
                ((JTextField) field(dialog, "tfFind")).setText(find);
                ((JTextField) field(dialog, "tfReplace")).setText(replace);
                ((JCheckBox) field(dialog, "cbCase")).setSelected(matchCase);
                ((JCheckBox) field(dialog, "cbWholeWords")).setSelected(wholeWords);
                ((JCheckBox) field(dialog, "cbBackwards")).setSelected(backwards);
                ((JCheckBox) field(dialog, "cbWrap")).setSelected(wrap);
                // showDialog gets false only for the Find button and true for both replace
                // buttons.
                dialog.showDialog(!button.equals("bnFind"));
                ((JButton) field(dialog, button)).doClick();
            } catch (Exception ex) {
                // Checked reflection failures are rethrown unchecked, and invokeAndWait passes
                // them on wrapped in an InvocationTargetException.
                throw new IllegalStateException(ex);
            }
        });
    }

    private static String selected(Editor editor) throws Exception {
        // Start offset and text are read together on the event dispatch thread; with no selection
        // the text part reads null.
        return onEdt(() -> editor.getSelectionStart() + ":" + editor.getSelectedText());
    }

    @Test
    void findSelectsMatchesInTheDialogsDirectionAndWrapsOnlyWhenAsked() throws Exception {
        // Offsets: Word 0, word 5, sword 10 with its word at 11, word 16.
        String text = "Word word sword word";
        Editor editor = editor(false, text);
        run(() -> editor.setCaretPosition(0));
        click("bnFind", "word", "", false, false, false, false);
        // Ignoring case, the first match from the caret at 0 is Word.
        assertEquals("0:Word", selected(editor));
        click("bnFind", "word", "", true, true, false, false);
        // Matching case and whole words skips Word and goes on past the selection to 5.
        assertEquals("5:word", selected(editor));
        click("bnFind", "word", "", true, true, false, false);
        // The word inside sword, at 11, is not a whole word, so the next match is 16.
        assertEquals("16:word", selected(editor));
        // At the end: no wrap leaves the selection, wrap goes on from the beginning.
        click("bnFind", "word", "", true, true, false, false);
        assertEquals("16:word", selected(editor));
        click("bnFind", "word", "", true, false, false, true);
        // With wrap on and whole words off, the search restarts from 0 and, still matching case,
        // skips Word to land on 5.
        assertEquals("5:word", selected(editor));
        click("bnFind", "word", "", true, false, true, false);
        // Backwards from 5 without wrap finds nothing, since Word at 0 differs in case.
        assertEquals("5:word", selected(editor));
        act(Strings.Menus.SEARCH_FIND_NEXT);
        // Find next keeps the dialog's last settings, whole words off, so it stops inside sword at
        // 11.
        assertEquals("11:word", selected(editor));
        act(Strings.Menus.SEARCH_FIND_PREVIOUS);
        assertEquals("5:word", selected(editor));
        // An empty search string does nothing.
        click("bnFind", "", "", false, false, false, true);
        assertEquals("5:word", selected(editor));
    }

    @Test
    void replaceChangesOnlyTheRightSide() throws Exception {
        Editor right = editor(false, "a = a + aa;");
        run(() -> right.setCaretPosition(0));
        // The first Replace only finds and selects the whole-word a at 0, as the unchanged text
        // shows.
        click("bnReplace", "a", "b", true, true, false, true);
        assertEquals("a = a + aa;", right.getText());
        // The second Replace puts b in place of that selection and selects the next whole-word a,
        // at 4.
        click("bnReplace", "a", "b", true, true, false, true);
        assertEquals("b = a + aa;", right.getText());
        assertEquals("4:a", selected(right));
        // Replace All with whole words changes the a at 4 and leaves aa alone.
        click("bnReplaceAll", "a", "c", true, true, false, true);
        assertEquals("b = c + aa;", right.getText());

        // Opening this file makes the left editor the current one.
        Editor left = editor(true, "a = a;");
        click("bnReplaceAll", "a", "c", false, false, false, true);
        // Even without whole words, Replace All leaves the left side's text as it was.
        assertEquals("a = a;", left.getText());
    }

    @Test
    void goToLineMovesTheCaretAndTheStatusBarFollows() throws Exception {
        Editor editor = editor(false, "one\ntwo\nthree\nfour");
        actLater(Strings.Menus.SEARCH_GO_TO_LINE);
        answer("3", "OK");
        TestApp.waitFor(() -> editor.currentLineNumber() == 3);
        assertEquals(8, (int) onEdt(editor::getCaretPosition));
        assertEquals(3, (int) field(field(TestApp.panel(), "statusBar"), "lineNumber"));
        assertEquals(1, (int) field(field(TestApp.panel(), "statusBar"), "columnNumber"));
        // A number outside the text does nothing.
        actLater(Strings.Menus.SEARCH_GO_TO_LINE);
        answer("9", "OK");
        // With no change to wait for, a fixed pause gives the action time before the caret is
        // checked.
        Thread.sleep(200);
        assertEquals(8, (int) onEdt(editor::getCaretPosition));
    }
}
