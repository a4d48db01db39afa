/*
 * A single, reused dialog that lists all color schemes and previews the selected one. It lets the
 * user create new schemes and edit or remove user-defined ones. Selecting a list entry updates the
 * preview and enables Edit and Remove only for schemes that are not built-in. New and Edit both
 * open ColorSchemesDialog2; when that dialog closes with confirmation, this dialog updates the
 * collection and calls saveUserDefined. An edit to a scheme that Settings reports as current sets
 * a flag, which callers read through hasActiveSchemeChanged.
 */
package as2client;

import static as2client.Common.DELETE_STROKE;
import static as2client.Common.ENTER_STROKE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import as2client.Actions.ActionCancel;
import as2client.Actions.MyAbstractAction;
import as2client.ColorSchemes.ColorScheme;
import as2client.Common.EditorPreview;
import as2client.Common.EscDialog;

/**
    Dialog for handling color schemes.

    The notation for color schemes is introduced in ColorSchemes.java.
    Two kinds of color schemes are distinguished:
    - user-defined, and
    - built-in.

    Dialog 1 (this): allows for viewing a scheme, editing or deleting
    user-defined schemes, and creating a new scheme.
 */
public class ColorSchemesDialog1 extends EscDialog {

    /**
     * Created by getInstance on its first call, so the dialog and its widgets are built once and
     * reused for every showing.
     */
    private static ColorSchemesDialog1 dialog = null;

    // Object from class Settings containing UI data:
    private Settings settings;

    private ColorSchemes colorSchemes;

    /**
     * True until the first showDialog call, which selects the first list entry; later showings
     * keep whatever selection the user left.
     */
    private boolean shownFirstTime;

    /**
     * Raw JList over the name model from ColorSchemes; the selection helpers treat list index i as
     * colorSchemes.getScheme(i).
     */
    private JList listOfSchemes;
    private EditorPreview preview;
    /**
     * editAction and removeAction are assigned in createControlPanel, which createGUI calls after
     * createDisplayPanel; the list's selection listener uses both, so the selection must not
     * change before both exist.
     */
    private Action editAction;
    private Action removeAction;

    // Marks whether the active color scheme was modified
    // since the last showDialog() call:
    private boolean activeSchemeChanged;

   /**
    * The first call builds the dialog; every later call returns that same instance with its state
    * and selection intact.
    */
   public static ColorSchemesDialog1 getInstance() {
        if (dialog == null) {
            dialog = new ColorSchemesDialog1();
        }
        return dialog;
    }

   private ColorSchemesDialog1() {
        super(MainWindow.getInstance(), Strings.CSD1_TITLE.get(), true);
        setResizable(false);

        settings = Settings.getInstance();
        colorSchemes = ColorSchemes.getInstance();

        shownFirstTime = true;

        // The whole GUI has to be added before pack, so the packed size covers every panel; the
        // dialog is not resizable afterwards.
        add(createGUI());
        pack();
        setLocationRelativeTo(MainWindow.getInstance());
    }

    // Tells whether an active color scheme was edited
    // while this dialog was shown:
    public boolean hasActiveSchemeChanged() {
        return activeSchemeChanged;
    }

    public void showDialog() {
        // The font is refreshed on each showing, so the preview follows font changes made in
        // Settings between showings.
        preview.setPreviewFont(settings.makeCurrentFont(false));
        if (shownFirstTime) {
            // Setting index 0 fires the selection listener, which loads the preview and sets the
            // Edit and Remove states; until then no scheme is displayed.
            listOfSchemes.setSelectedIndex(0);
            shownFirstTime = false;
        }
        activeSchemeChanged = false;        // the dialog is just about to be shown,
                                            // so the active scheme has not yet changed
        setVisible(true);
    }

    private JPanel createGUI() {

        JPanel mainPanel = new JPanel();
        JPanel displayPanel = createDisplayPanel();
        JPanel controlPanel = createControlPanel();

        GroupLayout layout = Common.initializeGroupLayout(mainPanel);

        // Global dialog layout:
        // |——————————————————————————————————————|——————————————————|
        // | List of color schemes                | Buttons:         |
        // |                                      | New              |
        // |——————————————————————————————————————| Edit             |
        // | Preview                              |                  |
        // |                                      | Remove           |
        // |                                      |      (blank space)
        // |                                      |                  |
        // |                                      | Close            |
        // |——————————————————————————————————————|——————————————————|
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(displayPanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(controlPanel));
        // Both columns sit in one parallel vertical group, so the button column gets the height of
        // the display column and its stretchable gap can place Close at the bottom.
        layout.setVerticalGroup(layout.createParallelGroup()
                .addComponent(displayPanel)
                .addComponent(controlPanel));

        return mainPanel;
    }

    private JPanel createDisplayPanel() {
        JPanel panel = new JPanel();

        JLabel lbColorSchemes = new JLabel(Strings.CSD1_LB_COLOR_SCHEMES.get());
        listOfSchemes = new JList<>(colorSchemes.getNameModelBU());
        JScrollPane spList = new JScrollPane(listOfSchemes);

        JLabel lbPreview = new JLabel(Strings.LB_PREVIEW.get());
        preview = new EditorPreview(true);

        GroupLayout layout = Common.initializeGroupLayout(panel);

        // |——————————————————————————————|
        // | Color schemes                |
        // |——————————————————————————————|
        // | List of schemes, scrollable  |
        // |                              |
        // |——————————————————————————————|
        // | Preview                      |
        // |——————————————————————————————|
        // | (preview pane)               |
        // |——————————————————————————————|
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(lbColorSchemes)
                .addComponent(spList)
                .addComponent(lbPreview)
                .addComponent(preview));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(lbColorSchemes)
                .addComponent(spList)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lbPreview)
                .addComponent(preview));

        listOfSchemes.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events sent while the selection is still moving, so the
                // preview is rebuilt once per final selection.
                if (e.getValueIsAdjusting()) return;

                ColorScheme scheme = getSelectedScheme();
                // No scheme is found when nothing is selected; the preview and the button states
                // then keep their previous values.
                if (scheme == null) return;

                preview.setColorScheme(scheme);
                boolean userDefined = !scheme.isBuiltin();
                // Built-in schemes can still be viewed and used as the template for New, but they
                // cannot be edited or removed.
                editAction.setEnabled(userDefined);
                removeAction.setEnabled(userDefined);
            }
        });

        return panel;
    }

    private JPanel createControlPanel() {
        JPanel panel = new JPanel();

        Action closeAction = new ActionCancel(this, Strings.CLOSE.get());
        // Escape runs the same action as the Close button.
        setEscAction(closeAction);

        final String KEY_EDIT = Strings.CSD1_BN_EDIT.get();
        // This one Action backs both the Edit button and the Enter binding on the list, so
        // setEnabled on it covers both.
        editAction = new MyAbstractAction(KEY_EDIT,
                    Strings.CSD1_BN_EDIT_DESCRIPTION.get(), 0, ENTER_STROKE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ColorSchemesDialog2 dialog = ColorSchemesDialog2.getInstance();
                ColorScheme scheme = getSelectedScheme();
                if (scheme == null) return;

                // With false, ColorSchemesDialog2 copies its changes into this same scheme object,
                // and only when the user confirms.
                dialog.showDialog(scheme, false);
                if (dialog.hasExitedWithConfirmation()) {
                    // The scheme object was changed in place, so the preview has to be set again
                    // to show the new attributes.
                    preview.setColorScheme(scheme);
                    colorSchemes.saveUserDefined();

                    String schemeName = scheme.getName();
                    // The flag is OR-ed so an earlier edit in the same showing is kept. It becomes
                    // true when the edited name matches either current scheme (true or false
                    // argument). Example: if the current schemes are "Dark" and "Light", editing
                    // "Light" sets it.
                    activeSchemeChanged = activeSchemeChanged
                            || settings.getCurrentColorScheme(true).equals(schemeName)
                            || settings.getCurrentColorScheme(false).equals(schemeName);
                }
            }
        };

        final String KEY_REMOVE = Strings.CSD1_BN_REMOVE.get();
        removeAction = new MyAbstractAction(KEY_REMOVE,
                    Strings.CSD1_BN_REMOVE_DESCRIPTION.get(), 0, DELETE_STROKE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                int ix = listOfSchemes.getSelectedIndex();
                // Returns without doing anything when there is no selection (index -1) or the
                // index is past the end of the collection.
                if (ix < 0 || ix >= colorSchemes.schemeCount()) return;

                String selectedScheme = getSelectedSchemeName();

                // Check if the scheme is in use:
                String error = "";
                String format = Strings.CSD1_REMOVE_SCHEME_ERROR.get();
                // A scheme that is current in either slot cannot be removed; both branches produce
                // the same message.
                if (settings.getCurrentColorScheme(true).equals(selectedScheme))
                    error = String.format(format, selectedScheme);
                else if (settings.getCurrentColorScheme(false).equals(selectedScheme))
                    error = String.format(format, selectedScheme);
                if (!error.isEmpty()) {
                    JOptionPane.showMessageDialog(ColorSchemesDialog1.this,
                            error, Strings.ERROR.get(),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Check if the user wants the scheme removed:
                if (JOptionPane.showConfirmDialog(ColorSchemesDialog1.this,
                        String.format(Strings.CSD1_REMOVE_SCHEME_QUESTION.get(), selectedScheme),
                        Strings.QUESTION.get(),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                    colorSchemes.removeScheme(selectedScheme);
                    // Keeps the selection at the same position, clamped to the new end. Example:
                    // with 5 schemes, removing index 4 leaves 4 and selects min(4, 3) = 3;
                    // removing index 1 selects the entry that now sits at index 1.
                    listOfSchemes.setSelectedIndex(Math.min(ix, colorSchemes.schemeCount() - 1));
                    colorSchemes.saveUserDefined();
                }
            }
        };

        // Binds Delete and Enter on the list to the same Action objects the buttons use, keyed by
        // their localized labels; Swing does not run a disabled action from a key binding, so the
        // enable rules also apply to the keys.
        listOfSchemes.getInputMap().put(DELETE_STROKE, KEY_REMOVE);
        listOfSchemes.getActionMap().put(KEY_REMOVE, removeAction);
        listOfSchemes.getInputMap().put(ENTER_STROKE, KEY_EDIT);
        listOfSchemes.getActionMap().put(KEY_EDIT, editAction);

        JButton bnNew = new JButton(Strings.CSD1_BN_NEW.get());
        JButton bnEdit = new JButton(editAction);
        JButton bnRemove = new JButton(removeAction);
        JButton bnClose = new JButton(closeAction);

        GroupLayout layout = Common.initializeGroupLayout(panel);

        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(bnNew)
                .addComponent(bnEdit)
                .addComponent(bnRemove)
                .addComponent(bnClose));
        // The gap with minimum 0 and maximum Short.MAX_VALUE takes up the spare height, which
        // pushes Close to the bottom.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(bnNew)
                .addComponent(bnEdit)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(bnRemove)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(bnClose));
        // Gives all four buttons the same size.
        layout.linkSize(bnNew, bnEdit, bnRemove, bnClose);

        bnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ColorSchemesDialog2 dialog = ColorSchemesDialog2.getInstance();
                // The selected scheme serves as the template; if nothing is selected, null is
                // passed and ColorSchemesDialog2 copies the first scheme instead.
                dialog.showDialog(getSelectedScheme(), true);
                if (dialog.hasExitedWithConfirmation()) {
                    colorSchemes.add(dialog.getEditedScheme());
                    // Selecting the last index fires the selection listener, which shows that
                    // entry in the preview.
                    listOfSchemes.setSelectedIndex(colorSchemes.schemeCount() - 1);
                    colorSchemes.saveUserDefined();
                }
            }
        });

        return panel;
    }

    // Utility methods:

    private String getSelectedSchemeName() {
        // Returns null when nothing is selected or the index is outside the collection, so callers
        // must check for null.
        int ix = listOfSchemes.getSelectedIndex();
        if (ix < 0 || ix >= colorSchemes.schemeCount())
            return null;
        return colorSchemes.getScheme(ix).getName();
    }

    private ColorScheme getSelectedScheme() {
        String name = getSelectedSchemeName();
        if (name == null) return null;
        // Looks the name up again through findScheme and returns the scheme object it finds.
        return colorSchemes.findScheme(name);
    }
}
