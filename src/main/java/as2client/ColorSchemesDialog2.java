package as2client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import as2client.Actions.ActionCancel;
import as2client.ColorSchemes.ColorAttributes;
import as2client.ColorSchemes.ColorScheme;
import as2client.ColorSchemes.Key;
import as2client.Common.ColorButton;
import as2client.Common.EditorPreview;
import as2client.Common.EscDialog;

/**
    Dialog for creating and editing user-defined color schemes.

    The notation for color schemes is introduced in ColorSchemes.java.

    Dialog 2 (this) allows for modifying the attributes of a single scheme.
    In case an existing user-defined scheme is edited, the changes are
    made on a copy, so the original attributes of that scheme stay
    unchanged in case the user cancels the dialog.
 */
public class ColorSchemesDialog2 extends EscDialog {

    private static ColorSchemesDialog2 dialog = null;

    // Object from class ColorSchemes containing UI data:
    private ColorSchemes colorSchemes;

    /**
     * The array is cached once. Each index i ties KEYS_CS[i] to bnColors[i], cbBold[i] and
     * cbItalic[i], so the keys and the widget arrays always have to stay in the same order.
     */
    private static final Key[] KEYS_CS = Key.values();

    private JTextField tfSchemeName;
    private ColorButton[] bnColors;
    private JCheckBox[] cbBold;
    private JCheckBox[] cbItalic;
    private EditorPreview preview;

    // Marks whether the dialog is editing an existing scheme or a new scheme:
    private boolean editingNewScheme;
    // Marks whether after exit, there is confirmation from the user:
    private boolean exitWithConfirmation;
    // After exit, the result of editing is put in here
    // (meaningful when exitWithConfirmation == true):
    private ColorScheme editedScheme;

    // Marks which of the attributes are currently edited;
    // also used as a "buffer" between the new and old scheme:
    private ColorScheme currentScheme;

   public static ColorSchemesDialog2 getInstance() {
        if (dialog == null) {
            dialog = new ColorSchemesDialog2();
        }
        return dialog;
    }

   private ColorSchemesDialog2() {
        super(MainWindow.getInstance(), Strings.CSD2_TITLE.get(), true);
        setResizable(false);

        colorSchemes = ColorSchemes.getInstance();

        add(createGUI());
        pack();
        setLocationRelativeTo(MainWindow.getInstance());

        // Update the preview font when the dialog is shown:
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                preview.setPreviewFont(Settings.getInstance().makeCurrentFont(false));
            }
        });
    }

    // Called from ColorSchemesDialog1 to see if the dialog
    // was exited with OK:
    public boolean hasExitedWithConfirmation() {
        return exitWithConfirmation;
    }

    // Called from ColorSchemesDialog1 to get the edited scheme,
    // but only if this dialog is exited with confirmation:
    public ColorScheme getEditedScheme() {
        return editedScheme;
    }

    // If 'isNew' is false, 'scheme' will be edited, if the 'OK' button is hit.
    // If 'isNew' is true, a new scheme is created, based on 'scheme' if it is
    // non-null, or on the first scheme otherwise; 'scheme' is not edited.
    // In neither case is 'scheme' directly added to the collection
    // of color schemes at the moment of execution of showDialog().
    public void showDialog(ColorScheme scheme, boolean isNew) {
        // The result flag is cleared first, so that closing the dialog with Escape or Cancel
        // reports no confirmation.
        exitWithConfirmation = false;
        editingNewScheme = isNew;

        String name;
        if (isNew) {
            // For a new scheme, editedScheme is set only once OK succeeds, in conclude(). Until
            // then it stays null.
            editedScheme = null;
            name = colorSchemes.proposeName();

            currentScheme = new ColorScheme(name, false);
            if (scheme == null) {
                // With no template, the new scheme copies scheme 0, which means the collection has
                // to contain at least one scheme.
                currentScheme.copyFrom(colorSchemes.getScheme(0));
            } else {
                currentScheme.copyFrom(scheme);
            }

            // Only a request for focus is made here. The dialog is not visible yet, so focus takes
            // effect when it is shown.
            tfSchemeName.requestFocusInWindow();
        } else {
            name = scheme.getName();
            // This keeps a reference to the original scheme. All edits go to currentScheme, and
            // the original is written only in conclude(), so Cancel leaves it untouched.
            editedScheme = scheme;

            currentScheme = new ColorScheme(name, false);
            currentScheme.copyFrom(scheme);
        }

        tfSchemeName.setText(name);
        tfSchemeName.setEditable(isNew);   // Only a new scheme can be named
        if (isNew)
            tfSchemeName.selectAll();

        for (int i = 0; i < KEYS_CS.length; i++) {
            ColorAttributes ca = currentScheme.getCA(KEYS_CS[i].getNameInXML());
            bnColors[i].setColor(ca.getColor());
            // Checkboxes exist only for keys whose attributes can be set. For the other keys,
            // cbBold[i] and cbItalic[i] stay null and must not be used.
            if (KEYS_CS[i].canAttributesBeSet()) {
                // Calling setSelected here fires the item listeners when the state changes. Those
                // listeners write back into currentScheme the same value it already holds, and
                // refresh the preview.
                cbBold[i].setSelected(ca.isBold());
                cbItalic[i].setSelected(ca.isItalic());
            }
        }

        setVisible(true);
    }

    // Performs appropriate operations when OK is clicked:
    // fills 'editedScheme' using 'currentScheme'.
    // Returns false iff the user has to fix something.
    private boolean conclude() {
        if (editingNewScheme) {
            // Only a new scheme is validated. An existing scheme keeps its name because the name
            // field is read-only for it.
            String name = tfSchemeName.getText();

            String error = "";
            if (name.isEmpty())
                error = Strings.CSD2_SCHEME_NAME_EMPTY.get();
            else if (colorSchemes.schemeExists(name))
                error = String.format(Strings.CSD2_SCHEME_NAME_EXISTS.get(), name);
            if (!error.isEmpty()) {
                JOptionPane.showMessageDialog(ColorSchemesDialog2.this,
                        error, Strings.ERROR.get(), JOptionPane.ERROR_MESSAGE);
                // Returning false leaves the dialog open so the user can correct the name.
                return false;
            }

            currentScheme.setName(name);
        }

        if (editingNewScheme)
            editedScheme = currentScheme;
        else
            editedScheme.copyFrom(currentScheme);

        return true;
    }

    private JPanel createGUI() {

        JPanel mainPanel = new JPanel();
        JPanel namePanel = createNamePanel();
        JPanel centralPanel = createCentralPanel();
        JPanel buttonPanel = createButtonPanel();

        GroupLayout layout = Common.initializeGroupLayout(mainPanel);

        // Global dialog layout:
        // |———————————————————————————————————————————|
        // | Scheme name                               |
        // |————————————————————|——————————————————————|
        // | Scheme settings:   | Preview              |
        // |                    |                      |
        // |                    |                      |
        // |————————————————————|——————————————————————|
        // |              OK      Cancel               |
        // |———————————————————————————————————————————|
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(namePanel)
                .addComponent(centralPanel)
                .addComponent(buttonPanel));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(namePanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(centralPanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel));

        return mainPanel;
    }

    private JPanel createNamePanel() {
        JPanel panel = new JPanel();

        JLabel lbSchemeName = new JLabel(Strings.CSD2_SCHEME_NAME_LABEL.get());
        tfSchemeName = new JTextField();

        GroupLayout layout = Common.initializeGroupLayout(panel);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lbSchemeName)
                .addComponent(tfSchemeName));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lbSchemeName)
                .addComponent(tfSchemeName));

        return panel;
    }

    private JPanel createCentralPanel() {
        JPanel panel = new JPanel();

        JPanel settingsPanel = createSettingsPanel();
        preview = new EditorPreview(true);

        GroupLayout layout = Common.initializeGroupLayout(panel);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(settingsPanel)
                .addComponent(preview));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(settingsPanel)
                .addComponent(preview));

        return panel;
    }

    private JPanel createSettingsPanel() {
        JPanel panel = new JPanel();

        GroupLayout layout = Common.initializeGroupLayout(panel);

        final int N = KEYS_CS.length;
        JLabel[] labels = new JLabel[N];

        bnColors = new ColorButton[N];
        cbBold = new JCheckBox[N];
        cbItalic = new JCheckBox[N];

        GroupLayout.ParallelGroup labelsGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup colorButtonsGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup boldCheckboxesGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup italicCheckboxesGroup = layout.createParallelGroup();

        for (int i = 0; i < N; i++) {
            labels[i] = new JLabel(KEYS_CS[i].getNameInDialog() + ":");
            labelsGroup.addComponent(labels[i]);

            // Black is only an initial value. showDialog() sets the real color before the dialog
            // is shown.
            bnColors[i] = new ColorButton(Color.BLACK, this);
            colorButtonsGroup.addComponent(bnColors[i]);

            // The index is stored in a field because the loop variable i is not effectively final
            // and cannot be captured directly.
            class ColorButtonListener implements ActionListener {
                private int ixButton;

                public ColorButtonListener(int ixButton) {
                    this.ixButton = ixButton;
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    // After modifying the color, the preview must be notified:
                    currentScheme.setColor(KEYS_CS[ixButton], bnColors[ixButton].getColor());
                    preview.setColorScheme(currentScheme);
                }
            }

            bnColors[i].addListener(new ColorButtonListener(i));

            if (KEYS_CS[i].canAttributesBeSet()) {
                cbBold[i] = new JCheckBox("<html><b>" + Strings.BOLD.get() + "</b></html>");
                boldCheckboxesGroup.addComponent(cbBold[i]);

                class CheckboxListener implements ItemListener {
                    private int ixCB;
                    private boolean bold;      // bold or italic checkbox?

                    public CheckboxListener(int ixCB, boolean bold) {
                        this.ixCB = ixCB;
                        this.bold = bold;
                    }

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // The event's state change is read, rather than the checkbox, so that the
                        // value matches the event being handled.
                        boolean value = (e.getStateChange() == ItemEvent.SELECTED);

                        // After modifying the checkbox, the preview must be notified:
                        currentScheme.setAttribute(KEYS_CS[ixCB], bold, value);
                        preview.setColorScheme(currentScheme);
                    }
                }

                cbBold[i].addItemListener(new CheckboxListener(i, true));

                cbItalic[i] = new JCheckBox("<html><i>" + Strings.ITALIC.get() + "</i></html>");
                italicCheckboxesGroup.addComponent(cbItalic[i]);
                cbItalic[i].addItemListener(new CheckboxListener(i, false));
            }
        }

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(labelsGroup)
                .addGroup(colorButtonsGroup)
                .addGap(10)
                .addGroup(boldCheckboxesGroup)
                .addGroup(italicCheckboxesGroup)
            );

        GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

        // Each row aligns its label, color button and, where present, its checkboxes. The row
        // count matches N, so rows line up with the horizontal column groups.
        for (int row = 0; row < N; row++) {
            GroupLayout.ParallelGroup group = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

            group.addComponent(labels[row]);
            group.addComponent(bnColors[row]);

            if (KEYS_CS[row].canAttributesBeSet()) {
                group.addComponent(cbBold[row]);
                group.addComponent(cbItalic[row]);
            }

            verticalGroup.addGroup(group);
        }

        layout.setVerticalGroup(verticalGroup);

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();

        Action cancelAction = new ActionCancel(this);
        setEscAction(cancelAction);

        JButton bnOK = new JButton(Strings.OK.get());
        JButton bnCancel = new JButton(cancelAction);

        bnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is hidden only when validation passes, so a failed validation keeps
                // the dialog open with the user's input intact.
                exitWithConfirmation = conclude();
                if (exitWithConfirmation)
                    setVisible(false);
            }
        });
        // With OK as the default button, Enter in the name field triggers validation and
        // confirmation.
        rootPane.setDefaultButton(bnOK);

        GroupLayout layout = Common.initializeGroupLayout(panel);

        // |———————————————————————————————————————|
        // | blank space  OK  Cancel  blank space  |
        // |———————————————————————————————————————|
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(bnOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(bnCancel)
                .addGap(0, 0, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup()
                .addComponent(bnOK)
                .addComponent(bnCancel));

        return panel;
    }

}
