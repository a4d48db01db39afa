package as2client;

import java.io.File;

import javax.swing.JScrollPane;

/**
 * The component of one tab: the editor in a scroll pane.
 */
public class EditorPanel extends JScrollPane {

    private Editor editor;

    /**
     * Each panel makes its own editor and shows it as the scroll pane's view.
     */
    public EditorPanel(boolean isLeft, String contents, File file) {
        editor = new Editor(isLeft, contents, file);
        setViewportView(editor);
    }

    public Editor getEditor() {
        return editor;
    }
}
