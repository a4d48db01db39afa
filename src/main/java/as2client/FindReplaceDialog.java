/*
 * A modeless, non-resizable dialog that collects find and replace options and leaves the searching
 * to MyEditorKit's instance. The text fields and check boxes are copied into private fields by
 * elements2attributes each time Find, Replace, Replace All or Close is used, and the getters
 * return those fields. The getters therefore reflect the state at the last button press, not what
 * is currently typed. One lazily created instance is reused, and showDialog switches it between a
 * find-only layout and a replace layout.
 */
package as2client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * dialog for find / replace
 */
public class FindReplaceDialog extends Common.EscDialog {
    /** instance (singleton pattern)
     */
    private static FindReplaceDialog dialog = null;
    /**
     * Index 0 is the wrap label for a forward search and index 1 the one for a backward search;
     * the index comes from the Backwards check box. The texts are fetched once, when the class is
     * initialized.
     */
    private static final String[] WRAP_LABEL = new String[] {
        Strings.FR_WRAP_FORWARDS.get(), Strings.FR_WRAP_BACKWARDS.get()  
    };
    
    // components
    private JLabel lbFind, lbReplace;
    private JTextField tfFind, tfReplace;
    private JCheckBox cbCase, cbWholeWords, cbBackwards, cbWrap;
    private JButton bnFind, bnReplace, bnReplaceAll, bnClose;
    
    // data
    private String strFind, strReplace;
    private boolean bMatchCase, bWholeWordsOnly, bBackwards, bWrap;
    
    // flags
    private boolean bReplaceMode, bShownFirstTime;
    
    /** Singleton instancer
     * @return 
     */
    public static FindReplaceDialog getInstance() {
        // The first call builds the dialog and later calls return the same one, so the entered
        // options survive between showings.
        if (dialog == null) {
            dialog = new FindReplaceDialog();
        }
        
        return dialog;
    }

    private FindReplaceDialog() {
        // The main window is the owner; being modeless, the dialog lets the user keep working in
        // that window while it is open.
        super(MainWindow.getInstance());
        setModalityType(Dialog.ModalityType.MODELESS);
        setResizable(false);
        
        // These defaults must be set before createGUI runs, because createGUI copies them into the
        // controls.
        strReplace = "";
        strFind = "";
        bMatchCase = false;
        bWholeWordsOnly = false;
        bBackwards = false;
        bWrap = true;
        // While true, the next showDialog centres the dialog on the main window; after that the
        // dialog keeps whatever position it has.
        bShownFirstTime = true;

        createGUI();
        add(createMainPanel(), BorderLayout.CENTER);
    }

    // getters for the data
    
    public String getFindString() {
        // Returns the find text captured at the last button press; it is empty before any press.
        return strFind;
    }
    
    public String getReplaceString() {
        // Updated only by presses made in replace mode, so a Find press in find-only mode leaves
        // the previous replacement text unchanged.
        return strReplace;
    }
    
    public boolean matchCase() {
        return bMatchCase;
    }

    public boolean matchWholeWords() {
        return bWholeWordsOnly;
    }
    
    public boolean isBackwards() {
        return bBackwards;
    }
    
    public boolean isWrap() {
        return bWrap;
    }
    
    public boolean isSearchStringEmpty() {
        // Also true before any button has been pressed, since strFind starts empty.
        return strFind.isEmpty();
    }
    
    /** creates the components
     */
    private void createGUI() {
        Action closeAction = 
                new Actions.ActionCancel(this, Strings.CLOSE.get()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The options are captured before closing, so the settings present when the dialog
                // is dismissed are the ones the getters return afterwards.
                elements2attributes();
                super.actionPerformed(e);
            }
        };

        lbFind = new JLabel(Strings.FR_FIND.get() +":");
        lbReplace = new JLabel(Strings.FR_REPLACE.get() +":");
        tfFind = new JTextField(20);
        tfReplace = new JTextField(20);
        cbCase = new JCheckBox(Strings.FR_CASE.get());
        cbWholeWords = new JCheckBox(Strings.FR_WHOLE_WORDS.get());
        cbBackwards = new JCheckBox(Strings.FR_BACKWARDS.get());
        cbWrap = new JCheckBox();
        bnFind = new JButton(Strings.FR_FIND.get());
        bnReplace = new JButton(Strings.FR_REPLACE.get());
        bnReplaceAll = new JButton(Strings.FR_REPLACE_ALL.get());
        bnClose = new JButton(closeAction);
        
        // The controls start from the defaults the constructor has set.
        tfFind.setText(strFind);
        tfReplace.setText(strReplace);
        cbCase.setSelected(bMatchCase);
        cbWholeWords.setSelected(bWholeWordsOnly);
        cbBackwards.setSelected(bBackwards);
        cbWrap.setSelected(bWrap);
        // The label is set to match the initial Backwards state, which is unchecked by default, so
        // index 0 is used.
        cbWrap.setText(WRAP_LABEL[cbBackwards.isSelected() ? 1 : 0]);

        cbBackwards.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The wrap label follows the Backwards box whenever it is toggled; the options
                // themselves are not captured until a button press.
                cbWrap.setText(WRAP_LABEL[cbBackwards.isSelected() ? 1 : 0]);
            }
        });
        
        bnFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The controls are copied first so that find reads the current entries through the
                // getters.
                elements2attributes();
                MyEditorKit.getInstance().find();
            }
        });
        
        bnReplace.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                elements2attributes();
                // Replacement runs only in replace mode; in find-only mode showDialog hides this
                // button.
                if (bReplaceMode)
                    MyEditorKit.getInstance().replaceNext();
            }
        });
        
        bnReplaceAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                elements2attributes();
                if (bReplaceMode)
                    MyEditorKit.getInstance().replaceAll();
            }
        });
        
        // Pressing Enter anywhere in the dialog triggers Find.
        rootPane.setDefaultButton(bnFind);
        // Escape runs the same close action, so the options are captured on Escape too.
        setEscAction(closeAction);
    }
    
    /** creates the main panel
     * @return 
     */
    private JPanel createMainPanel() {
        JPanel mainPanel = new JPanel();
        GroupLayout mainPanelLayout = 
                Common.initializeGroupLayout(mainPanel);
        JPanel inputPanel = createInputPanel(); 
        JPanel settingsPanel = createSettingsPanel();
        JPanel buttonPanel = createButtonPanel();

        // The three panels share one column, stacked top to bottom by the vertical group, and the
        // button row is aligned to the right edge.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup()
            .addComponent(inputPanel)
            .addComponent(settingsPanel)
            .addComponent(buttonPanel,
                GroupLayout.Alignment.TRAILING)
        );

        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createSequentialGroup()
            .addComponent(inputPanel)
            .addComponent(settingsPanel)
            .addComponent(buttonPanel)
        );

        return mainPanel;
    }

    /** Creates the input panel
     * @return 
     */
    private JPanel createInputPanel() {
        JPanel inputPanel = new JPanel();
        GroupLayout inputPanelLayout = 
                Common.initializeGroupLayout(inputPanel);

        // Labels form one column and fields another; the Find label is right-aligned against its
        // field.
        inputPanelLayout.setHorizontalGroup(
            inputPanelLayout.createSequentialGroup()
            .addGroup(inputPanelLayout.createParallelGroup()
                .addComponent(lbFind, GroupLayout.Alignment.TRAILING)
                .addComponent(lbReplace))
            .addGroup(inputPanelLayout.createParallelGroup()
                .addComponent(tfFind)
                .addComponent(tfReplace))
        );

        inputPanelLayout.setVerticalGroup(
            inputPanelLayout.createSequentialGroup()
            .addGroup(inputPanelLayout.createParallelGroup()
                .addComponent(lbFind)
                .addComponent(tfFind))
            .addGroup(inputPanelLayout.createParallelGroup()
                .addComponent(lbReplace)
                .addComponent(tfReplace))
        );

        return inputPanel;
    }

    private JPanel createSettingsPanel() {
        JPanel settingsPanel = new JPanel();
        GroupLayout settingsPanelLayout = 
                Common.initializeGroupLayout(settingsPanel);
        // The check boxes sit in one left-aligned column, one per row.
        settingsPanelLayout.setHorizontalGroup(
                settingsPanelLayout.createParallelGroup()
            .addComponent(cbCase)
            .addComponent(cbWholeWords)
            .addComponent(cbBackwards)
            .addComponent(cbWrap));
        settingsPanelLayout.setVerticalGroup(
                settingsPanelLayout.createSequentialGroup()
            .addComponent(cbCase)
            .addComponent(cbWholeWords)
            .addComponent(cbBackwards)
            .addComponent(cbWrap));
        
        return settingsPanel;
    }

    /** creates the buttons
     * @return 
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        GroupLayout buttonPanelLayout = 
                Common.initializeGroupLayout(buttonPanel);
        GroupLayout.SequentialGroup buttonPanelHGroup =
                buttonPanelLayout.createSequentialGroup()
            .addComponent(bnFind);
        
        buttonPanelHGroup
            .addComponent(bnReplace)
            .addComponent(bnReplaceAll);
        
        // A wider, unrelated gap sets Close apart from the three action buttons.
        buttonPanelHGroup
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        buttonPanelHGroup.addComponent(bnClose);
        
        buttonPanelLayout.setHorizontalGroup(buttonPanelHGroup);
        
        GroupLayout.ParallelGroup buttonPanelVGroup =
                buttonPanelLayout.createParallelGroup().addComponent(bnFind);
        
        buttonPanelVGroup.addComponent(bnReplace).addComponent(bnReplaceAll);
        buttonPanelVGroup.addComponent(bnClose);
        
        buttonPanelLayout.setVerticalGroup(buttonPanelVGroup);

        return buttonPanel;
    }
    
    public void showDialog(boolean bReplace) {
        setTitle(bReplace ? Strings.FR_REPLACE.get() : Strings.FR_FIND.get());
        
        bReplaceMode = bReplace;
        // Hiding the replace controls before pack() lets the dialog shrink to the find-only
        // layout, and showing them makes it grow again.
        bnReplace.setVisible(bReplace);
        bnReplaceAll.setVisible(bReplace);
        lbReplace.setVisible(bReplace);
        tfReplace.setVisible(bReplace);
        pack();

        if (bShownFirstTime) {
            // compute the coordinates
            bShownFirstTime = false;
            // The size is read after pack(), so the centring uses the size of the current mode.
            int wDialog = getWidth();
            int hDialog = getHeight();

            JFrame frame = MainWindow.getInstance();
            int xFrame = frame.getX();
            int yFrame = frame.getY();
            int wFrame = frame.getWidth();
            int hFrame = frame.getHeight();
            // For example, a frame at x=100 with width 800 and a dialog of width 400 gives x = 100
            // + (800 - 400) / 2 = 300; a dialog wider than the frame gets an x to the left of the
            // frame.
            setLocation(xFrame + (wFrame - wDialog) / 2,
                    yFrame + (hFrame - hDialog) / 2);
        }

        setVisible(true);
    }
    
    /**
     * Copies the controls into the fields the getters return; the replacement text is taken only
     * in replace mode.
     */
    private void elements2attributes() {
        strFind = tfFind.getText();
        if (bReplaceMode)
            strReplace = tfReplace.getText();
        bMatchCase = cbCase.isSelected();
        bWholeWordsOnly = cbWholeWords.isSelected();
        bBackwards = cbBackwards.isSelected();
        bWrap = cbWrap.isSelected();
    }
}
