/*
 * Keeps one shared editor kit that tracks which Editor is active, routes find, replace and save
 * commands to it, and paints its text with syntax colors. A Swing timer created with the kit calls
 * lexicallyAnalyze on the current editor every LEXICAL_TIMER_INTERVAL milliseconds.
 * setCurrentEditor moves the bold tab label from the old editor to the new one. The view factory
 * builds PlainView subclasses that split each run of unselected text into the highlighted sections
 * the document reports, and pick color and font per syntax element from the editor's color scheme.
 */
package as2client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class MyEditorKit extends DefaultEditorKit {
  /**
   * Created lazily by getInstance and then reused, so the timer and action map exist only once.
   */
  private static MyEditorKit myEditorKit = null;
  public static final int LEXICAL_ANALYSIS_INTERVAL = 50;
  private static final int LEXICAL_TIMER_INTERVAL = 25;

  private Editor currentEditor = null;
  private FindReplaceDialog findReplace = FindReplaceDialog.getInstance();

  /**
   * A javax.swing.Timer fires on the event dispatch thread, so analysis runs on the same thread as
   * edits and painting.
   */
  private Timer lexTimer = new Timer(LEXICAL_TIMER_INTERVAL, new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      if(currentEditor != null) {
        currentEditor.lexicallyAnalyze();
      }
    }
  });

  /**
   * Filled once in the constructor from DefaultEditorKit.getActions, keyed by each action's NAME;
   * getAction returns null for a name that is not in the map.
   */
  private Map<String, Action> actions;

  /** Singleton */
  public static MyEditorKit getInstance() {
    if (myEditorKit == null) {
      myEditorKit = new MyEditorKit();
    }
    return myEditorKit;
  }

  /* Konstruktor */
  private MyEditorKit() {
    // The timer repeats from here on; while currentEditor is null each tick does nothing.
    lexTimer.start();

    actions = new HashMap<>();
    for (Action action : getActions()) {
      // If two actions report the same NAME, the later one replaces the earlier in the map.
      actions.put( (String) action.getValue(Action.NAME), action );
    }
  }

  public Action getAction(String name) {
    return actions.get(name);
  }

  /**
   * The old editor's tab is un-bolded before the field changes and the new one is bolded after;
   * passing null only un-bolds the previous tab.
   */
  public void setCurrentEditor(Editor editor) {
    updateNameInTab(false);
    currentEditor = editor;
    updateNameInTab(true);
  }

  /**
   * Sets currentEditor's name on the tab in bold (true) or 'normal' (false)
   *
   * @param emphasize
   *          - bold or not (true/false)
   */
  private void updateNameInTab(boolean emphasize) {
    if (currentEditor != null) {
      LeftOrRightSide side = currentEditor.getSide();
      // Editors that have no side get no tab emphasis.
      if (side != null) {
        int index = currentEditor.getTabIndex();
        side.emphasizeNameInTab(index, emphasize);
      }
    }
  }

  public Editor getCurrentEditor() {
    return currentEditor;
  }

  /* (Replace & find) */

  public void find() {
    // Every find and replace method below applies the same guard: with no current editor or an
    // empty search string it does nothing.
    if(currentEditor != null && !findReplace.isSearchStringEmpty()) {
      currentEditor.find(findReplace);
    }
  }

  public void findNext() {
    if(currentEditor != null && !findReplace.isSearchStringEmpty()) {
      currentEditor.findNext(findReplace);
    }
  }

  public void findPrevious() {
    if(currentEditor != null && !findReplace.isSearchStringEmpty()) {
      currentEditor.findPrevious(findReplace);
    }
  }

  public void replaceNext() {
    if(currentEditor != null && !findReplace.isSearchStringEmpty()) {
      currentEditor.replaceNext(findReplace);
    }
  }

  public void replaceAll() {
    if(currentEditor != null && !findReplace.isSearchStringEmpty()) {
      currentEditor.replaceAll(findReplace);
    }
  }

  /* Shrani */

  public boolean saveCurrentEditor() {
    return saveEditor(currentEditor);
  }

  /**
   * Returns true without writing when the editor is already saved; an unnamed editor goes through
   * the Save As dialog; otherwise it returns editor.save().
   */
  public static boolean saveEditor(Editor editor) {
    if (editor == null) {
      return false;
    }

    if (editor.isSaved()) {
      return true;
    }

    // an unnamed file needs a name first
    if (editor.isUnnamed()) {
      return saveEditorAs(editor);
    }

    // shrani pod istim imenom
    return editor.save();
  }

  public boolean saveCurrentEditorAs() {
    // shrani kot ...
    return saveEditorAs(currentEditor);
  }

  public static boolean saveEditorAs(Editor editor) {
    if (editor == null) {
      return false;
    }

    File baseDir = Parameters.getInstance().getBaseDirectory();
    File currentDir;

    // The dialog opens in the base directory's "assistant" subfolder for left-side editors and in
    // its "me" subfolder otherwise.
    if (editor.isOnLeftSide()) {
      currentDir = new File(baseDir, "assistant");
    } else {
      currentDir = new File(baseDir, "me");
    }
    JFileChooser dialog = new JFileChooser(currentDir);

    dialog.setDialogTitle(Strings.SAVE.get());
    dialog.setFileFilter(new FileNameExtensionFilter(
      Strings.JAVA_FILES_DESCRIPTION.get(), "java"));

    // main panel as parent
    MainPanel mp = MainPanel.getInstance();

    if (dialog.showSaveDialog(mp) == JFileChooser.APPROVE_OPTION) {
      File file = dialog.getSelectedFile();
      String filename = file.getName();

      // A name without a dot gets ".java" appended, so "Main" becomes "Main.java", but "Main.txt"
      // is kept as typed.
      if (filename.indexOf('.') < 0) {
        filename += ".java";
        file = new File(file.getParent(), filename);
      }

      if (file.exists()) {
        String message = String.format(Strings.FILE_OVERWRITE_QUESTION.get(), file.getAbsolutePath());
        int answer = JOptionPane.showConfirmDialog(mp, message, Strings.QUESTION.get(), JOptionPane.YES_NO_OPTION);
        // Any answer but Yes, including closing the dialog, cancels the save and returns false.
        if (answer != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      return editor.saveAs(file);
    }
    return false;
  }

  /* (Lastne metode) */

  @Override
  public ViewFactory getViewFactory() {
    // Each call builds a new factory, and each element gets its own PlainView with its own font
    // cache.
    return new ViewFactory()
    {
      @Override
      public View create(Element elem)
      {
        return new PlainView(elem)
        {
          // Data structure for translation content -> font
          private Map<String, Font> data2font = new HashMap<>();

          @Override
          protected int drawUnselectedText(Graphics g, int x, int y, int startOffset, int endOffset) throws BadLocationException
          {
            Common.setFontAntialiasing(g);

            // Assumes every document shown through this kit is an Editor.MyDocument.
            Editor.MyDocument doc = (Editor.MyDocument)getDocument();
            Editor editor = doc.getEditor();
            Segment s = new Segment();

            // beginning and length track the part of the interval not yet painted, while x
            // advances with each drawn piece.
            int beginning = startOffset;
            int length = endOffset-startOffset;

            Editor.InterestingSection section = doc.getInterestingSectionInInterval(beginning, length);

            while(section != null) {
              int posBeginSection = section.getPosBegin();

              // Draw normal text in front of interesting section (if any)
              if(posBeginSection > beginning) {
                // normal text
                g.setColor(getColor(editor, Editor.SyntaxElement.NORMAL));
                g.setFont(getFont(editor, Editor.SyntaxElement.NORMAL));

                doc.getText(beginning, posBeginSection-beginning, s);
                // Example: painting offsets 10 to 30 with a section at 15 of length 8 first draws
                // 10 to 15 as normal text, leaving beginning at 15 and length at 15.
                x = Utilities.drawTabbedText(s, x, y, g, this, posBeginSection);
                length -= posBeginSection-beginning;
                beginning = posBeginSection;
              }

              // A section can start before beginning; for a section at 5 of length 8 with
              // beginning at 10, only 8-(10-5)=3 characters remain, further capped by length.
              int sectionLength = Math.min(length, section.getLength()-(beginning-posBeginSection));
              g.setColor(getColor(editor, section.getType()));
              g.setFont(getFont(editor, section.getType()));

              doc.getText(beginning, sectionLength, s);
              x = Utilities.drawTabbedText(s, x, y, g, this, beginning);

              beginning += sectionLength;
              length -= sectionLength;

              if(length <= 0) {
                break;
              }

              // Continuing the example, the section draws 15 to 23 and the next lookup covers 23
              // to 30; if none is found, the loop ends.
              section = doc.getInterestingSectionInInterval(beginning, length);
              if( section != null && section.getPosBegin() == posBeginSection) {
                // Rest of the section isn't highlighted; shouldn't happen
                break;
              }
            }

            // The tail after the last section, such as 23 to 30 in the example, is drawn as normal
            // text.
            if(length > 0) {
              g.setColor(getColor(editor, Editor.SyntaxElement.NORMAL));
              g.setFont(getFont(editor, Editor.SyntaxElement.NORMAL));

              doc.getText(beginning, length, s);
              x = Utilities.drawTabbedText(s, x, y, g, this, beginning);
            }

            // Returning the advanced x lets PlainView carry on drawing from there.
            return x;
          }


          private Color getColor(Editor editor, Editor.SyntaxElement sectionType) {
            return editor.getColorScheme().getColor(sectionType.getKey());
          }

          private Font getFont(Editor editor, Editor.SyntaxElement sectionType) {
            // The scheme's attributes are passed to new Font as its style bits, for example plain,
            // bold or italic.
            int attributes = editor.getColorScheme().getAttributes(sectionType.getKey());
            Font font = editor.getFont();
            return findFont(font.getFontName(), font.getSize(), attributes);
          }

          private Font findFont(String name, int size, int attributes) {
            // The key joins name, size and style, such as "Monospaced|12|1", so each combination's
            // Font is built once per view.
            String key = String.format("%s|%d|%d", name, size, attributes);
            Font font = data2font.get(key);
            if(font == null) {
              font = new Font(name, attributes, size);
              data2font.put(key, font);
            }
            return font;
          }
        };
      }
    };
  }
}
