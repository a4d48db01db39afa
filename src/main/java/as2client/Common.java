package as2client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers, dialogs and controls shared by the other classes.
 */
public class Common {

    /**
     * Shared key strokes with no modifier; EscDialog binds ESC_STROKE.
     */
    public static final KeyStroke ESC_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    public static final KeyStroke ENTER_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    public static final KeyStroke DELETE_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /**
     * Stops with an error carrying the message when the condition is false.
     */
    public static void myAssert(boolean condition, String message) {
        if (!condition)
            throw new AssertionError(message);
    }

    /**
     * Accepts the regular *.java files.
     */
    public static class JavaFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().endsWith(".java");
        }
    }

    public static String spaces(int n) {
        // String.repeat throws on a negative count, so a negative n gives "" instead.
        return " ".repeat(Math.max(n, 0));
    }

    /**
     * @return  The color as #RRGGBB, which Color.decode reads back.
     */
    public static String colorToString(Color color) {
        return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }

    public static InputStream fileFromResources(String name) {
        // The leading "/" makes the name absolute from the class path root, not relative to the
        // package as2client.
        return Common.class.getResourceAsStream("/" + name);
    }

    /**
     * @return  A stream of the file, or null when it cannot be opened.
     */
    public static InputStream openFile(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            // A missing or unreadable file gives null, which XML.read accepts and turns into a
            // null root.
            return null;
        }
    }

    /**
     * Reads the file as UTF-8 text. A failure is reported to the user and thrown on.
     */
    public static StringBuilder readFile(File file) {
        try {
            return new StringBuilder(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // The caller gets no value: the user sees the message, and the exception is thrown on
            // with the message and cause.
            String message = String.format(Strings.FILE_READ_ERROR.get(), file.getPath());
            showError(message);
            throw new UncheckedIOException(message, ex);
        }
    }

    public static void copyFile(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            // A failed copy is only reported; the caller is not told and goes on.
            showError(String.format(Strings.FILE_SAVE_ERROR.get(), to.getPath()));
        }
    }

    /**
     * Shows an error message on the event dispatch thread, from whichever thread calls it.
     */
    static void showError(String message) {
        // The message reaches stderr at once, while the dialog waits for the event dispatch
        // thread.
        System.err.println(message);
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(MainWindow.getInstance(),
                message, Strings.ERROR.get(), JOptionPane.ERROR_MESSAGE));
    }

    /**
     * @return  The image resource as an icon, or null when it cannot be loaded.
     */
    public static ImageIcon loadIcon(String name) {
        URL url = Common.class.getResource("/" + name);
        if (url == null) {
            System.err.printf(Strings.COMMON_IMAGE_LOAD_ERROR.get(), name);
            return null;
        }
        return new ImageIcon(url);
    }

    public static void setFontAntialiasing(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     * Puts a new GroupLayout with automatic gaps on the panel.
     */
    public static GroupLayout initializeGroupLayout(JPanel panel) {
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        return layout;
    }


    /**
     * Static helpers over org.w3c.dom.
     */
    public static class XML {

        /**
         * @return  The root element of the document in the stream, or null for a null stream or
         * a document that cannot be read.
         */
        public static Node read(InputStream stream) {
            if (stream == null)
                return null;
            // The stream is closed here whether parsing succeeds or fails, even though the caller
            // opened it.
            try (InputStream in = stream) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getDocumentElement();
            } catch (Exception ex) {
                // Any failure, from parser setup to malformed XML, ends as null rather than an
                // exception.
                System.err.println(ex);
                return null;
            }
        }

        /**
         * @return  The attribute's value, or "" when it is absent.
         */
        public static String getAttribute(Node node, String name) {
            NamedNodeMap attributes = node.getAttributes();
            // Nodes other than elements, such as text nodes, have no attribute map.
            Node attribute = attributes == null ? null : attributes.getNamedItem(name);
            return attribute == null ? "" : attribute.getNodeValue();
        }

        public static Iterable<Node> overChildren(Node node) {
            // A null node iterates as empty.
            final NodeList children = node == null ? null : node.getChildNodes();
            // Each call of iterator() starts again at 0, so the result can be looped over more
            // than once.
            return () -> new Iterator<Node>() {
                private int i = 0;

                @Override
                public boolean hasNext() {
                    return children != null && i < children.getLength();
                }

                @Override
                public Node next() {
                    return children.item(i++);
                }
            };
        }

        /**
         * @return  The text with the characters that XML gives a meaning to written as entities,
         * for use inside an attribute's quotes.
         */
        public static String escape(String text) {
            // The & goes first, so the & of the entities added later is not escaped again: "<"
            // becomes "&lt;", not "&amp;lt;". The apostrophe stays, so only double-quoted
            // attributes are covered.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;");
        }

        /**
         * @return  A UTF-8 writer on the file with the XML declaration written. When the file
         * cannot be opened, the error is shown and the writer discards what it gets.
         */
        public static Writer writeHeader(File file) {
            try {
                Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                // %n writes the platform's line separator.
                writer.write(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n"));
                return writer;
            } catch (IOException ex) {
                showError(String.format(Strings.FILE_SAVE_ERROR.get(), file.getPath()));
                // Callers can write and close without checking which writer they got.
                return Writer.nullWriter();
            }
        }
    }


    /**
     * A dialog in which Esc runs a given action.
     */
    public static class EscDialog extends JDialog {

        public EscDialog(Frame owner) {
            super(owner);
        }

        public EscDialog(Frame owner, String title, boolean modal) {
            super(owner, title, modal);
        }

        public void setEscAction(Action action) {
            // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component of the dialog has focus; a
            // second call replaces the action.
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ESC_STROKE, "escAction");
            rootPane.getActionMap().put("escAction", action);
        }
    }


    /**
     * A small "×" that listens to its own clicks; subclasses override mouseClicked.
     */
    public static class CloseButton extends JLabel implements MouseListener {

        public CloseButton() {
            // The multiplication sign U+00D7.
            super("\u00d7");
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 2));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // The label is its own listener; only the hover color is handled here.
            addMouseListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent e) { }

        @Override
        public void mousePressed(MouseEvent e) { }

        @Override
        public void mouseReleased(MouseEvent e) { }

        @Override
        public void mouseEntered(MouseEvent e) {
            setForeground(Color.RED);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setForeground(Color.BLACK);
        }
    }


    /**
     * A button that shows its color; a click opens a color chooser. A new color, chosen or set,
     * is told to the listeners.
     */
    public static class ColorButton extends JButton {

        private Color color;
        private List<ActionListener> listeners = new ArrayList<>();

        public ColorButton(Color color, final Component parent) {
            this.color = color;
            setIcon(new Icon() {
                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    // The color is read at paint time, so the repaint in setColor shows a new
                    // color.
                    g.setColor(ColorButton.this.color);
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                    g.setColor(Color.BLACK);
                    // drawRect covers one pixel more than its size, so the outline of the 32×14
                    // icon is drawn as 31×13.
                    g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
                }

                @Override
                public int getIconWidth() {
                    return 32;
                }

                @Override
                public int getIconHeight() {
                    return 14;
                }
            });
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Color chosen = JColorChooser.showDialog(parent,
                            Strings.COMMON_COLOR_DIALOG_TITLE.get(), ColorButton.this.color);
                    // The chooser returns null when cancelled; the color is then kept and the
                    // listeners are not told.
                    if (chosen != null)
                        setColor(chosen);
                }
            });
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            // The listeners hear every call, even with an unchanged color, with command "color";
            // the JButton's own action listeners are not among them.
            this.color = color;
            repaint();
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "color");
            for (ActionListener listener : listeners)
                listener.actionPerformed(event);
        }

        public void addListener(ActionListener listener) {
            listeners.add(listener);
        }
    }


    /**
     * A read-only editor showing a sample program, coloured like the editors.
     */
    public static class EditorPreview extends JScrollPane {

        private Editor editor;

        /**
         * @param   rightSide   True for the right side's font and color scheme, false for the left's.
         */
        public EditorPreview(boolean rightSide) {
            Settings settings = Settings.getInstance();
            editor = new Editor(true, Strings.COMMON_PREVIEW_CONTENTS.get(), null);
            // Not focusable, so the preview never gains focus and so never becomes the current
            // editor or changes the enabled actions.
            editor.setFocusable(false);
            // The settings take "is left", hence the negation.
            editor.setFontOrColorScheme(settings.makeCurrentFont(!rightSide),
                    ColorSchemes.getInstance().findScheme(settings.getCurrentColorScheme(!rightSide)));
            setViewportView(editor);
            // The preferred size is fixed at what the first contents and font need; later font
            // changes do not resize the pane.
            setPreferredSize(getPreferredSize());
        }

        public void setColorScheme(ColorSchemes.ColorScheme scheme) {
            // Only the scheme changes; the font stays.
            editor.setFontOrColorScheme(editor.getFont(), scheme);
        }

        public void setPreviewFont(Font font) {
            editor.setFontOrColorScheme(font, editor.getColorScheme());
        }
    }
}
