package as2client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

/**
 * The editor in one tab. On the left side it shows an assistant's file read-only; on the right
 * side it edits the student's file. It colours the Java syntax, finds and replaces, navigates,
 * and compiles and runs its file.
 */
public class Editor extends JEditorPane {

    /**
     * Kinds of text the view draws, each with its key in a color scheme.
     */
    public enum SyntaxElement {
        NORMAL(ColorSchemes.Key.ORDINARY_TEXT),
        KEYWORD(ColorSchemes.Key.KEYWORDS),
        STRING(ColorSchemes.Key.STRINGS),
        COMMENT(ColorSchemes.Key.COMMENTS),
        MATCHING_BRACE(ColorSchemes.Key.MATCHING_BRACES);

        private ColorSchemes.Key key;

        private SyntaxElement(ColorSchemes.Key key) {
            this.key = key;
        }

        public String getKey() {
            return key.getNameInXML();
        }
    }

    /**
     * A piece of text that is drawn other than as ordinary text.
     */
    public static class InterestingSection {
        private int posBegin;
        private int length;
        private SyntaxElement type;

        public InterestingSection(int posBegin, int length, SyntaxElement type) {
            this.posBegin = posBegin;
            this.length = length;
            this.type = type;
        }

        public int getPosBegin() {
            return posBegin;
        }

        public int getLength() {
            return length;
        }

        public SyntaxElement getType() {
            return type;
        }
    }

    /**
     * The editor's document, which knows its editor and the sections found in its text.
     */
    public class MyDocument extends PlainDocument {

        public Editor getEditor() {
            return Editor.this;
        }

        /**
         * @return  The first section that overlaps the interval, or null if there is none.
         */
        public InterestingSection getInterestingSectionInInterval(int begin, int length) {
            // The sections are sorted and do not overlap, so their ends are sorted too.
            int low = 0;
            int high = sections.size();
            while (low < high) {
                // The unsigned shift halves the sum even if low + high overflows an int.
                int middle = (low + high) >>> 1;
                InterestingSection section = sections.get(middle);
                // The search finds the first section that ends after begin.
                if (section.posBegin + section.length <= begin)
                    low = middle + 1;
                else
                    high = middle;
            }
            // Example: sections [2,5) and [8,10), begin 6, length 3: low becomes 1, and 8 < 9, so
            // the second section is returned.
            if (low < sections.size() && sections.get(low).posBegin < begin + length)
                return sections.get(low);
            return null;
        }
    }

    /**
     * The literals true, false and null are coloured as keywords too.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
            "const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
            "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
            "interface", "long", "native", "new", "package", "private", "protected", "public",
            "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this",
            "throw", "throws", "transient", "try", "void", "volatile", "while",
            "true", "false", "null"));
    private static final String OPENING_BRACES = "([{";
    private static final String CLOSING_BRACES = ")]}";

    private boolean isLeft;
    private LeftOrRightSide side;
    private int tabIndex;
    private File currentFile;
    private boolean saved = true;
    /** True while the whole text is being replaced, which does not make the editor unsaved. */
    private boolean loading = false;
    private UndoManager undoManager = new UndoManager();
    private ColorSchemes.ColorScheme colorScheme;

    /** Keywords, strings and comments found by the last scan. */
    private List<InterestingSection> tokens = new ArrayList<>();
    /** The tokens and the marked braces, sorted by position. */
    private List<InterestingSection> sections = new ArrayList<>();
    /** Position of each matched brace outside strings and comments -> position of its match. */
    private Map<Integer, Integer> braceMatch = new HashMap<>();
    private boolean textChanged = false;
    private long lastAnalysis = 0;
    private int markedCaret = -1;
    private Object lineHighlight = null;

    /**
     * @param   isLeft      Is the editor on the left side?
     * @param   contents    The text to start with.
     * @param   file        The edited file, or null for a new one.
     */
    public Editor(boolean isLeft, String contents, File file) {
        this.isLeft = isLeft;
        this.currentFile = file;
        // setEditorKit gives the pane a new document, so the own document must be set after it.
        setEditorKit(MyEditorKit.getInstance());
        MyDocument document = new MyDocument();
        // Tabs become spaces, and Windows line ends plain line ends.
        document.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException {
                super.insertString(fb, offset, clean(text), attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                // A replace that only deletes passes null text, which is passed on as it is.
                super.replace(fb, offset, length, text == null ? null : clean(text), attrs);
            }
        });
        setDocument(document);
        setEditable(!isLeft);

        Settings settings = Settings.getInstance();
        String schemeName = settings.getCurrentColorScheme(isLeft);
        setFontOrColorScheme(settings.makeCurrentFont(isLeft), ColorSchemes.getInstance().findScheme(schemeName));
        try {
            // The first text is inserted before the listeners are added, so it neither marks the
            // editor unsaved nor enters the undo history.
            document.insertString(0, contents, null);
        } catch (BadLocationException ex) {
            ex.printStackTrace(System.err);
        }

        document.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textHasChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textHasChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        document.addUndoableEditListener(new UndoableEditListener() {
            @Override
            public void undoableEditHappened(UndoableEditEvent e) {
                undoManager.addEdit(e.getEdit());
                // Only the current editor sets the Undo and Redo state, so edits in another tab do
                // not change the menu.
                if (isCurrent())
                    Actions.getInstance().updateUndoRedoState(undoManager);
            }
        });

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // A read-only editor still shows where its caret is.
                getCaret().setVisible(true);
                MyEditorKit.getInstance().setCurrentEditor(Editor.this);
                Actions actions = Actions.getInstance();
                actions.enableActions(Editor.this.isLeft ? Actions.WhenEnabled.WHEN_LEFT_ACTIVE
                                                         : Actions.WhenEnabled.WHEN_RIGHT_ACTIVE);
                // enableActions overrides the state of Undo and Redo, so it is set again here.
                actions.updateUndoRedoState(undoManager);
                updateStatusBar();
            }
        });

        addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                if (isCurrent())
                    updateStatusBar();
            }
        });

        // Actions' own Enter, Home, Tab and Shift+Tab win over the text component's bindings.
        Actions actions = Actions.getInstance();
        String[] names = {
            Strings.ENTER_ACTION.get(), Strings.HOME_ACTION.get(),
            Strings.Menus.EDIT_INCREASE_INDENT.getName(), Strings.Menus.EDIT_DECREASE_INDENT.getName()
        };
        for (String name : names) {
            Action action = actions.getAction(name);
            // Each of these actions must have an accelerator key.
            getInputMap().put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), name);
            getActionMap().put(name, action);
        }

        // The first scan runs here, so colours and brace marks exist before the first paint.
        forceLexicalAnalysis();
    }


    // SIDE, TAB AND FILE

    public boolean isOnLeftSide() {
        return isLeft;
    }

    public LeftOrRightSide getSide() {
        return side;
    }

    public void setSide(LeftOrRightSide side) {
        this.side = side;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public boolean isUnnamed() {
        return currentFile == null;
    }

    public boolean isSaved() {
        return saved;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    private boolean isCurrent() {
        return MyEditorKit.getInstance().getCurrentEditor() == this;
    }

    private void textHasChanged() {
        textChanged = true;
        removeLineHighlight();
        // Only the first change after a save, and no load, marks the tab.
        if (!loading && saved) {
            saved = false;
            // side is null until setSide is called.
            if (side != null)
                side.showAsteriskInTab(tabIndex, true);
        }
    }

    private void updateStatusBar() {
        int caret = getCaretPosition();
        Element root = getDocument().getDefaultRootElement();
        int line = root.getElementIndex(caret);
        // The status bar gets line and column counted from 1.
        MainPanel.getInstance().updateStatusBar(line + 1, caret - root.getElement(line).getStartOffset() + 1);
    }

    private String clean(String text) {
        // The setting must hold an Integer.
        int indent = (Integer) Settings.getInstance().getCurrentValue("tabIndent");
        // Only "\r\n" becomes "\n"; a lone "\r" stays. With tabIndent 4, "\tx" becomes "    x".
        return text.replace("\r\n", "\n").replace("\t", Common.spaces(indent));
    }

    /** @return  The text from the position on, of the given length. */
    private String textAt(int from, int length) {
        try {
            return getDocument().getText(from, length);
        } catch (BadLocationException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private String getAllText() {
        return textAt(0, getDocument().getLength());
    }

    /**
     * Replaces the whole text; the editor is then saved and its undo history starts anew.
     */
    public void setContents(String contents, File file) {
        int caret = getCaretPosition();
        // The document's replace fires a remove and an insert, and loading keeps both from marking
        // the editor unsaved.
        loading = true;
        try {
            ((AbstractDocument) getDocument()).replace(0, getDocument().getLength(), contents, null);
        } catch (BadLocationException ex) {
            ex.printStackTrace(System.err);
        }
        loading = false;
        currentFile = file;
        saved = true;
        // Discarded after the replace, so that the replace itself cannot be undone.
        undoManager.discardAllEdits();
        if (isCurrent())
            Actions.getInstance().updateUndoRedoState(undoManager);
        // The old caret may lie past the end of the shorter new text.
        setCaretPosition(Math.min(caret, getDocument().getLength()));
        forceLexicalAnalysis();
    }

    public boolean save() {
        // currentFile must not be null; an unnamed editor is saved with saveAs.
        return write(currentFile);
    }

    public boolean saveAs(File file) {
        if (!write(file))
            return false;
        // The name changes only after a successful write.
        currentFile = file;
        side.showNameInTab(tabIndex, file);
        return true;
    }

    private boolean write(File file) {
        try {
            // Written as UTF-8, the encoding Compiler reads with.
            Files.write(file.toPath(), getAllText().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(MainPanel.getInstance(), String.format(Strings.FILE_SAVE_ERROR.get(),
                    file.getPath()), Strings.ERROR.get(), JOptionPane.ERROR_MESSAGE);
            // On failure saved and the asterisk stay as they were.
            return false;
        }
        saved = true;
        side.showAsteriskInTab(tabIndex, false);
        return true;
    }


    // LOOK

    public void setFontOrColorScheme(Font font, ColorSchemes.ColorScheme scheme) {
        colorScheme = scheme;
        setFont(font);
        setBackground(scheme.getColor(ColorSchemes.Key.BACKGROUND.getNameInXML()));
        setCaretColor(scheme.getColor(SyntaxElement.NORMAL.getKey()));
        repaint();
    }

    public ColorSchemes.ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void increaseFontSize(int increment) {
        Font font = getFont();
        // The float cast matters: deriveFont(int) sets the style, not the size. The size stays at
        // least 1: size 2 with increment -5 gives 1.
        setFont(font.deriveFont((float) Math.max(1, font.getSize() + increment)));
    }


    // SYNTAX COLOURING

    /**
     * Scans the text again if it has changed, at most every LEXICAL_ANALYSIS_INTERVAL ms, and
     * marks the brace beside the caret and its match.
     */
    public void lexicallyAnalyze() {
        if (textChanged) {
            // Within the interval nothing happens and textChanged stays true, so a later call
            // scans.
            if (System.currentTimeMillis() - lastAnalysis >= MyEditorKit.LEXICAL_ANALYSIS_INTERVAL)
                forceLexicalAnalysis();
        } else if (getCaretPosition() != markedCaret) {
            // Without a text change the braces are marked again only when the caret has moved.
            markBraces();
            repaint();
        }
    }

    public void forceLexicalAnalysis() {
        scan();
        markBraces();
        repaint();
    }

    /**
     * Finds keywords, string and char literals, and comments, and matches the braces outside
     * them.
     */
    private void scan() {
        String text = getAllText();
        List<InterestingSection> found = new ArrayList<>();
        Map<Integer, Integer> matches = new HashMap<>();
        Deque<Integer> opened = new ArrayDeque<>();
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            SyntaxElement type = null;
            // Comments and literals are checked before anything else, so quotes in comments, "//"
            // in strings and braces in either are skipped.
            if (text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                // A line comment ends before its line break.
                i = end < 0 ? n : end;
                type = SyntaxElement.COMMENT;
            } else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                // An unterminated block comment runs to the end of the text.
                i = end < 0 ? n : end + 2;
                type = SyntaxElement.COMMENT;
            } else if (c == '"' || c == '\'') {
                // A literal ends at its closing quote or, unterminated, at the end of the line.
                i++;
                while (i < n && text.charAt(i) != c && text.charAt(i) != '\n') {
                    // A backslash skips the next character, so \" and \' do not end the literal;
                    // it never skips a line break.
                    if (text.charAt(i) == '\\' && i + 1 < n && text.charAt(i + 1) != '\n')
                        i++;
                    i++;
                }
                // The closing quote belongs to the section.
                if (i < n && text.charAt(i) == c)
                    i++;
                type = SyntaxElement.STRING;
            } else if (Character.isJavaIdentifierStart(c)) {
                // The whole identifier is read, so a keyword within a longer name, like
                // "interfaces", is not coloured.
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i)))
                    i++;
                if (KEYWORDS.contains(text.substring(start, i)))
                    type = SyntaxElement.KEYWORD;
            } else {
                if (OPENING_BRACES.indexOf(c) >= 0) {
                    opened.push(i);
                } else if (CLOSING_BRACES.indexOf(c) >= 0 && !opened.isEmpty()
                        && OPENING_BRACES.indexOf(text.charAt(opened.peek())) == CLOSING_BRACES.indexOf(c)) {
                    int opening = opened.pop();
                    matches.put(opening, i);
                    // Stored both ways, so either brace finds its match.
                    matches.put(i, opening);
                }
                i++;
            }
            if (type != null)
                found.add(new InterestingSection(start, i - start, type));
        }
        tokens = found;
        braceMatch = matches;
        textChanged = false;
        lastAnalysis = System.currentTimeMillis();
    }

    /** @return  The position of the matched brace at or else just before the caret, or -1. */
    private int braceAtCaret() {
        int caret = getCaretPosition();
        // The brace after the caret wins over the one before it: in "a(b)" caret 1 and caret 2
        // both give the ( at 1.
        if (braceMatch.containsKey(caret))
            return caret;
        return braceMatch.containsKey(caret - 1) ? caret - 1 : -1;
    }

    private void markBraces() {
        markedCaret = getCaretPosition();
        // A copy, so tokens keeps no brace marks from one caret position to the next.
        List<InterestingSection> all = new ArrayList<>(tokens);
        int brace = braceAtCaret();
        if (brace >= 0) {
            for (int position : new int[] { brace, braceMatch.get(brace) }) {
                int ix = 0;
                // Braces lie outside all tokens, so inserting at the first later start keeps
                // sections sorted and without overlap, as the binary search needs.
                while (ix < all.size() && all.get(ix).posBegin < position)
                    ix++;
                all.add(ix, new InterestingSection(position, 1, SyntaxElement.MATCHING_BRACE));
            }
        }
        sections = all;
    }


    // FIND AND REPLACE

    public void find(FindReplaceDialog fr) {
        search(fr, fr.isBackwards());
    }

    public void findNext(FindReplaceDialog fr) {
        search(fr, false);
    }

    public void findPrevious(FindReplaceDialog fr) {
        search(fr, true);
    }

    /**
     * Selects the next match after the selection, or the previous one before it; at the end of
     * the text the search goes on from the other end only when the dialog says so.
     */
    private void search(FindReplaceDialog fr, boolean backwards) {
        String text = getAllText();
        // The search starts outside the selection, so the match already selected is not found
        // again.
        int position = findFrom(text, fr, backwards ? getSelectionStart() - 1 : getSelectionEnd(), backwards);
        if (position < 0 && fr.isWrap())
            position = findFrom(text, fr, backwards ? text.length() : 0, backwards);
        if (position < 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        setCaretPosition(position);
        // The match is selected with the caret at its end.
        moveCaretPosition(position + fr.getFindString().length());
        getCaret().setSelectionVisible(true);
    }

    /** @return  The first match from the position on, in the given direction, or -1. */
    private static int findFrom(String text, FindReplaceDialog fr, int from, boolean backwards) {
        int length = fr.getFindString().length();
        if (backwards) {
            // The start is limited so that the match still fits in the text.
            for (int i = Math.min(from, text.length() - length); i >= 0; i--)
                if (matchesAt(text, i, fr))
                    return i;
        } else {
            for (int i = Math.max(from, 0); i + length <= text.length(); i++)
                if (matchesAt(text, i, fr))
                    return i;
        }
        return -1;
    }

    private static boolean matchesAt(String text, int i, FindReplaceDialog fr) {
        String what = fr.getFindString();
        // Case is ignored unless the dialog asks to match it.
        if (!text.regionMatches(!fr.matchCase(), i, what, 0, what.length()))
            return false;
        int end = i + what.length();
        // A whole word has no identifier character just before or after it.
        return !fr.matchWholeWords()
                || ((i == 0 || !Character.isJavaIdentifierPart(text.charAt(i - 1)))
                    && (end == text.length() || !Character.isJavaIdentifierPart(text.charAt(end))));
    }

    /**
     * Replaces the selected match and finds the next one.
     */
    public void replaceNext(FindReplaceDialog fr) {
        if (isLeft)
            return;
        int start = getSelectionStart();
        // Only a selection that is exactly a match is replaced; otherwise this only finds.
        if (getSelectionEnd() - start == fr.getFindString().length() && matchesAt(getAllText(), start, fr)) {
            replaceSelection(fr.getReplaceString());
            // Backwards, the caret goes before the replacement so the next search does not find
            // inside it.
            if (fr.isBackwards())
                setCaretPosition(start);
        }
        find(fr);
    }

    public void replaceAll(FindReplaceDialog fr) {
        if (isLeft)
            return;
        String text = getAllText();
        int length = fr.getFindString().length();
        List<Integer> matches = new ArrayList<>();
        // Each search starts after the previous match, so matches do not overlap: "aa" in "aaaa"
        // is found at 0 and 2.
        for (int i = findFrom(text, fr, 0, false); i >= 0; i = findFrom(text, fr, i + length, false))
            matches.add(i);
        AbstractDocument document = (AbstractDocument) getDocument();
        try {
            // From the end, so that the positions before each replacement stay valid.
            for (int k = matches.size() - 1; k >= 0; k--)
                document.replace(matches.get(k), length, fr.getReplaceString(), null);
        } catch (BadLocationException ex) {
            ex.printStackTrace(System.err);
        }
    }


    // NAVIGATION

    private Element getLine(int line) {
        // Lines are counted from 1 here.
        return getDocument().getDefaultRootElement().getElement(line - 1);
    }

    private int lineCount() {
        return getDocument().getDefaultRootElement().getElementCount();
    }

    /** @return  The caret's line, counted from 1. */
    public int currentLineNumber() {
        return getDocument().getDefaultRootElement().getElementIndex(getCaretPosition()) + 1;
    }

    /** Puts the caret at the beginning of the line, counted from 1; other numbers do nothing. */
    public void goToLine(int line) {
        if (line >= 1 && line <= lineCount())
            setCaretPosition(getLine(line).getStartOffset());
    }

    /** Puts the caret on the line and column, both counted from 1 as in compiler messages. */
    public void goToPosition(int line, int column) {
        if (line < 1 || line > lineCount())
            return;
        Element element = getLine(line);
        // Columns below 1 count as 1, and the end is clamped before the line's break: with the
        // line at offset 10, column 0 gives 10.
        int position = element.getStartOffset() + Math.max(column, 1) - 1;
        setCaretPosition(Math.min(position, element.getEndOffset() - 1));
    }

    /** Marks the line, counted from 1, with the color until the text changes. */
    public void highlightLine(int line, final Color color) {
        removeLineHighlight();
        if (line < 1 || line > lineCount())
            return;
        Element element = getLine(line);
        try {
            lineHighlight = getHighlighter().addHighlight(element.getStartOffset(), element.getEndOffset(),
                    new Highlighter.HighlightPainter() {
                        @Override
                        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
                            try {
                                // The line's height is taken at p0, and the band covers the whole
                                // width of the component.
                                Rectangle r = c.modelToView2D(p0).getBounds();
                                g.setColor(color);
                                g.fillRect(0, r.y, c.getWidth(), r.height);
                            } catch (BadLocationException ex) {
                                // the line is gone
                            }
                        }
                    });
        } catch (BadLocationException ex) {
            ex.printStackTrace(System.err);
        }
    }

    private void removeLineHighlight() {
        if (lineHighlight != null) {
            getHighlighter().removeHighlight(lineHighlight);
            lineHighlight = null;
        }
    }

    public void goToMatchingBrace() {
        if (textChanged)
            forceLexicalAnalysis();
        int brace = braceAtCaret();
        if (brace >= 0) {
            // Before a brace the caret goes before its match, after a brace after its match.
            int match = braceMatch.get(brace);
            // In "(x)" the caret at 0 goes to 2, before ")", and the caret at 3 goes to 1, after
            // "(".
            setCaretPosition(brace == getCaretPosition() ? match : match + 1);
        }
    }


    // EDITING KEYS

    /** Breaks the line and indents the new line like the current one. */
    public void insertLineBreak() {
        int start = getSelectionStart();
        Element line = getDocument().getDefaultRootElement().getElement(
                getDocument().getDefaultRootElement().getElementIndex(start));
        String before = textAt(line.getStartOffset(), start - line.getStartOffset());
        int indent = 0;
        // Only spaces count: the document holds no tabs, as clean replaces them.
        while (indent < before.length() && before.charAt(indent) == ' ')
            indent++;
        // A selection is replaced by the line break.
        replaceSelection("\n" + Common.spaces(indent));
    }

    /** Moves the caret to the first non-blank character of its line. */
    public void goToBeginningOfCurrentLine() {
        Element line = getLine(currentLineNumber());
        // The end offset minus 1 leaves out the line's break.
        String text = textAt(line.getStartOffset(), line.getEndOffset() - 1 - line.getStartOffset());
        int column = 0;
        while (column < text.length() && Character.isWhitespace(text.charAt(column)))
            column++;
        setCaretPosition(line.getStartOffset() + column);
    }

    public void indentRight() {
        shiftLines(true);
    }

    public void indentLeft() {
        shiftLines(false);
    }

    /**
     * Shifts the selected lines, or the caret's line, by the tab indent.
     */
    private void shiftLines(boolean right) {
        Element root = getDocument().getDefaultRootElement();
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int first = root.getElementIndex(selectionStart);
        int last = root.getElementIndex(selectionEnd);
        // A selection that ends at the beginning of a line does not take that line.
        if (selectionEnd > selectionStart && root.getElement(last).getStartOffset() == selectionEnd)
            last--;
        int indent = (Integer) Settings.getInstance().getCurrentValue("tabIndent");
        try {
            // Only spaces are inserted or removed, so line indices stay put and each start offset
            // is read anew.
            for (int i = first; i <= last; i++) {
                int start = root.getElement(i).getStartOffset();
                if (right) {
                    getDocument().insertString(start, Common.spaces(indent), null);
                } else {
                    String text = textAt(start, root.getElement(i).getEndOffset() - 1 - start);
                    int blanks = 0;
                    // Up to indent spaces go, fewer if the line starts with fewer.
                    while (blanks < indent && blanks < text.length() && text.charAt(blanks) == ' ')
                        blanks++;
                    getDocument().remove(start, blanks);
                }
            }
        } catch (BadLocationException ex) {
            ex.printStackTrace(System.err);
        }
        // A selection afterwards covers the shifted lines whole, without the last line's break.
        if (selectionEnd > selectionStart)
            select(root.getElement(first).getStartOffset(), root.getElement(last).getEndOffset() - 1);
    }


    // COMPILE AND RUN (called by reflection from Actions)

    public void compile() {
        new Compiler().compile(currentFile, side);
    }

    public void run() {
        Executor.getInstance().run(currentFile, side);
    }

    public void runWithParameters() {
        String parameters = JOptionPane.showInputDialog(MainPanel.getInstance(),
                Strings.EDITOR_PARAMETERS_PROMPT.get(), Strings.EDITOR_PARAMETERS.get(),
                JOptionPane.QUESTION_MESSAGE);
        // Null means the dialog was cancelled, so nothing is run.
        if (parameters != null)
            Executor.getInstance().run(currentFile, side, parameters);
    }
}
