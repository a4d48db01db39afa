/*
 * A settings dialog, created once and reused, that edits five groups of settings: font name and
 * size for three areas (index 0 is the left side, 1 the right side, 2 the execution window), a
 * color scheme for each of the two sides, the execution window's foreground and background colors,
 * and the tab indent. showDialog copies the current settings into the controls. OK copies the
 * controls back into Settings and saves them as XML. Defaults loads default values into the
 * controls. Font family names load on a background worker, and until they arrive each font combo
 * holds only a placeholder item. Listeners redraw the preview for each area as its controls
 * change.
 */
package as2client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingsDialog extends Common.EscDialog {

    /**
     * Made on the first getInstance call and kept, so the controls keep their state between
     * showings; showDialog reloads them each time.
     */
    private static SettingsDialog dialog = null;

    private Settings settings;
    private ColorSchemes colorSchemes;

    // The elements are below
    // from index==0 (left side) up to index==2 (execution window)
    private JComboBox[] cbFontName = new JComboBox[3];
    /**
     * Indexed like cbFontName. Each spinner is limited to sizes 1 through 127.
     */
    private JSpinner[] spFontSize = new JSpinner[3];
    /**
     * Only the two sides have a color scheme, so loops over all three areas check i <
     * cbColorScheme.length before touching this array.
     */
    private JComboBox[] cbColorScheme = new JComboBox[2];

    private Common.ColorButton bnExecWindowForeground;
    private Common.ColorButton bnExecWindowBackground;

    private JSpinner spTabIndent;

    /**
     * Set true only in concludeAndHide (the OK path) and reset to false by every showDialog, so it
     * reports how the latest showing ended.
     */
    private boolean exitWithConfirmation;

    /**
     * Placeholder entry that each font combo holds until the font list is loaded.
     * elements2settings also compares against it to tell that loading has not finished.
     */
    private static final String CB_WAIT = Strings.SETTINGS_LOADING_FONTS.get();

    public static SettingsDialog getInstance(){
        if(dialog == null)
            dialog = new SettingsDialog();
        return dialog;
    }

    /**
     * initializeGlobalElements must run before createGUI, because the panels place the combos and
     * spinners it creates. makeFontList runs last and fills those same combos once the font names
     * are ready.
     */
    private SettingsDialog(){
        super(MainWindow.getInstance(), Strings.SETTINGS_TITLE.get(), true);
        setResizable(false);
        settings = Settings.getInstance();
        colorSchemes = ColorSchemes.getInstance();

        exitWithConfirmation = false;

        initializeGlobalElements();
        add(createGUI());
        pack();
        setLocationRelativeTo(MainWindow.getInstance());

        makeFontList();
    }

    /**
     * Reloading the current values on each showing throws away any edits left over from a showing
     * that ended without OK.
     */
    public void showDialog(){
        exitWithConfirmation = false;
        settings2elements(true);
        setVisible(true);
    }

    /**
     * The controls are copied into Settings before saveIntoXML, so the saved file holds the values
     * just confirmed.
     */
    public void concludeAndHide(){
        exitWithConfirmation = true;
        elements2settings();
        settings.saveIntoXML();
        setVisible(false);
    }

    /** Any modifications are rejected by pressing X or Esc. */
    public boolean hasExitedWithConfirmation(){
        return exitWithConfirmation;
    }

    /**
     * Each font combo starts with only the placeholder and each size spinner starts at 1. The real
     * values arrive later through settings2elements and makeFontList.
     */
    private void initializeGlobalElements(){
        for (int i=0; i < cbFontName.length; i++) {
            cbFontName[i] = new JComboBox(new DefaultComboBoxModel());
            cbFontName[i].addItem(CB_WAIT);
        }
        for (int i=0; i < spFontSize.length; i++) {
            spFontSize[i] = new JSpinner(new SpinnerNumberModel(1, 1, 127, 1));
        }
    }

    private void makeFontList(){
        // Asynchronously making font list because it takes a little time actually.
        new SwingWorker<String[], Void>() {

            // Runs on a worker thread, so the slow font lookup does not block the dialog.
            @Override
            protected String[] doInBackground() {
                // This method actually takes a time...
                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                return ge.getAvailableFontFamilyNames();
            }

            // Runs on the Swing event thread once the worker finishes, so changing the combos here
            // is allowed.
            @Override
            protected void done(){
                try{
                    String[] fontNames = get();
                    // Names are appended after the placeholder, so the combo keeps the placeholder
                    // as its selection while the list fills.
                    for (String fontName : fontNames) {
                        for (int i=0; i < cbFontName.length; i++)
                            cbFontName[i].addItem(fontName);
                    }

                    // The placeholder is removed, and the stored name is selected again. A
                    // selection made while only the placeholder was present cannot match a name
                    // that was not yet in the list.
                    for (int i=0; i < cbFontName.length; i++) {
                        cbFontName[i].removeItem(CB_WAIT);
                        // Same key form as in settings2elements, for example the area prefix
                        // followed by ".font.name".
                        String key = Settings.getSozdName(i) + ".font.name";
                        cbFontName[i].setSelectedItem(settings.getCurrentValue(key));
                    }
                }catch(InterruptedException | ExecutionException ex){
                }
            }
        }.execute();
    }

    /**
     * Lays the panels out as a two-by-two grid: the left and right side panels on top, the
     * execution window and general panels below them, and the button row at the bottom.
     */
    private JPanel createGUI(){
        JPanel mainPanel = new JPanel();
        GroupLayout layout = Common.initializeGroupLayout(mainPanel);

        JPanel leftSidePanel = oneSidePanel(true);
        JPanel rightSidePanel = oneSidePanel(false);
        JPanel execWindowPanel = execWindowPanel();
        JPanel generalPanel = generalPanel();
        JPanel buttonPanel = buttonPanel();

        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.CENTER)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(leftSidePanel)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(rightSidePanel))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(execWindowPanel)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(generalPanel))
                .addComponent(buttonPanel)
        );

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                    .addComponent(leftSidePanel)
                    .addComponent(rightSidePanel))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup()
                    .addComponent(execWindowPanel)
                    .addComponent(generalPanel))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel)
        );

        // Each bottom panel gets the same width as the side panel above it, so the two columns
        // line up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{leftSidePanel, execWindowPanel});
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{rightSidePanel, generalPanel});
        // The two bottom panels are made equally tall.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{execWindowPanel, generalPanel});

        return mainPanel;
    }

    /**
     * Builds the panel for one side. The flag picks both the index into the shared control arrays
     * and the border title.
     */
    private JPanel oneSidePanel(boolean bLeftSide){
        final int ixSide = bLeftSide ? Settings.IX_LEFT_SIDE : Settings.IX_RIGHT_SIDE;

        JPanel panel = new JPanel();
        panel.setBorder(titledBorder(bLeftSide ? Strings.SETTINGS_LEFT_SIDE.get() : Strings.SETTINGS_RIGHT_SIDE.get()));

        JLabel lbFont = new JLabel(Strings.SETTINGS_FONT.get());
        JLabel lbColorScheme = new JLabel(Strings.SETTINGS_COLOR_SCHEME.get());
        JLabel lbPreview = new JLabel(Strings.LB_PREVIEW.get());
        final Common.EditorPreview preview = new Common.EditorPreview(!bLeftSide);

        // Each side's combo uses the name model that ColorSchemes provides for that side's index.
        cbColorScheme[ixSide] = new JComboBox(colorSchemes.getNameModels()[ixSide]);

        GroupLayout layout = Common.initializeGroupLayout(panel);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(lbPreview)
                .addComponent(preview, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(lbFont)
                    .addComponent(cbFontName[ixSide])
                    .addComponent(spFontSize[ixSide])
                )
                .addGroup(layout.createSequentialGroup()
                    .addComponent(lbColorScheme)
                    .addComponent(cbColorScheme[ixSide])
                )
        );

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(lbPreview)
                .addComponent(preview, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lbFont)
                    .addComponent(cbFontName[ixSide])
                    .addComponent(spFontSize[ixSide])
                )
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lbColorScheme)
                    .addComponent(cbColorScheme[ixSide])
                )
        );

        // The preview is redrawn on every selection change, including the ones made by
        // settings2elements, because setSelectedItem fires action events.
        cbColorScheme[ixSide].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                preview.setColorScheme(getSelectedColorScheme(ixSide));
            }
        });

        cbFontName[ixSide].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                preview.setPreviewFont(createSelectedFont(ixSide));
            }
        });

        // The preview also follows size changes, including ones set in code by settings2elements.
        spFontSize[ixSide].addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                preview.setPreviewFont(createSelectedFont(ixSide));
            }
        });

        return panel;
    }

    /**
     * Builds the execution window panel. Its preview is a plain label, and it shares index 2 of
     * the font arrays.
     */
    private JPanel execWindowPanel(){
        JPanel panel = new JPanel();
        panel.setBorder(titledBorder(Strings.SETTINGS_EXEC_WINDOW.get()));

        final JLabel lbPreview = new JLabel(Strings.LB_PREVIEW.get());
        lbPreview.setPreferredSize(new Dimension(150, 60));
        lbPreview.setHorizontalAlignment(JLabel.CENTER);
        // The label is made opaque so that the background color chosen with the button actually
        // shows.
        lbPreview.setOpaque(true);
        JScrollPane previewPanel = new JScrollPane(lbPreview);

        JLabel lbFont = new JLabel(Strings.SETTINGS_FONT.get());
        JLabel lbForeground = new JLabel(Strings.SETTINGS_FOREGROUND.get());
        JLabel lbBackground = new JLabel(Strings.SETTINGS_BACKGROUND.get());

        // Both buttons start out black until settings2elements sets the stored colors.
        bnExecWindowForeground = new Common.ColorButton(Color.BLACK, this);
        bnExecWindowBackground = new Common.ColorButton(Color.BLACK, this);

        GroupLayout layout = Common.initializeGroupLayout(panel);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(previewPanel)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(lbFont)
                    .addComponent(cbFontName[Settings.IX_EXECUTION_WINDOW])
                    .addComponent(spFontSize[Settings.IX_EXECUTION_WINDOW])
                )
                .addGroup(layout.createSequentialGroup()
                    .addComponent(lbForeground)
                    .addComponent(bnExecWindowForeground)
                    .addComponent(lbBackground)
                    .addComponent(bnExecWindowBackground)
                )
        );

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(previewPanel)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lbFont)
                    .addComponent(cbFontName[Settings.IX_EXECUTION_WINDOW])
                    .addComponent(spFontSize[Settings.IX_EXECUTION_WINDOW])
                )
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lbForeground)
                    .addComponent(bnExecWindowForeground)
                    .addComponent(lbBackground)
                    .addComponent(bnExecWindowBackground)
                )
        );

        cbFontName[Settings.IX_EXECUTION_WINDOW].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lbPreview.setFont(createSelectedFont(Settings.IX_EXECUTION_WINDOW));
            }
        });

        spFontSize[Settings.IX_EXECUTION_WINDOW].addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                lbPreview.setFont(createSelectedFont(Settings.IX_EXECUTION_WINDOW));
            }
        });

        // Each color button's listener copies that button's current color onto the preview label.
        bnExecWindowForeground.addListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lbPreview.setForeground(bnExecWindowForeground.getColor());
            }
        });

        bnExecWindowBackground.addListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lbPreview.setBackground(bnExecWindowBackground.getColor());
            }
        });

        return panel;
    }

    private JPanel generalPanel(){
        JPanel panel = new JPanel();
        panel.setBorder(titledBorder(Strings.SETTINGS_OTHERS.get()));

        JLabel lbIndent = new JLabel(Strings.SETTINGS_TAB_INDENT.get());
        JLabel lbRemark = new JLabel(Strings.SETTINGS_TAB_REMARK.get());

        // The tab indent is limited to 1 through 10.
        spTabIndent = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

        GroupLayout layout = Common.initializeGroupLayout(panel);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addComponent(lbIndent)
                    .addComponent(spTabIndent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addComponent(lbRemark)
        );

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lbIndent)
                    .addComponent(spTabIndent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addComponent(lbRemark)
        );

        return panel;
    }

    /**
     * Builds the button row. OK stores and saves the values, and Cancel uses the action that is
     * also bound to Esc. Defaults only changes the controls; nothing is stored until OK.
     */
    private JPanel buttonPanel(){
        JPanel panel = new JPanel();
        GroupLayout layout = Common.initializeGroupLayout(panel);

        Action escAction = new Actions.ActionCancel(this);
        JButton bnOK = new JButton(Strings.OK.get());
        JButton bnDefault = new JButton(Strings.SETTINGS_DEFAULTS.get());
        JButton bnCancel = new JButton(escAction);

        // Makes OK the default button, so pressing Enter in the dialog triggers it.
        rootPane.setDefaultButton(bnOK);
        setEscAction(escAction);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(bnOK)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(bnCancel)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(bnDefault)
        );

        layout.setVerticalGroup(layout.createParallelGroup()
                .addComponent(bnOK)
                .addComponent(bnCancel)
                .addComponent(bnDefault)
        );

        bnOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                concludeAndHide();
            }
        });

        bnDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                settings2elements(false);
            }
        });

        return panel;
    }

    /**
     * Writes every control into Settings as current values under keys built from each area's
     * prefix. This method does not write anything to disk; concludeAndHide saves afterward.
     */
    private void elements2settings(){
        for (int i=0; i < cbFontName.length; i++) {
            String sozdName = Settings.getSozdName(i);
            // If the fonts are still loading, the placeholder is shown and the font name is kept.
            String fontName = cbFontName[i].getSelectedItem().toString();
            if (!fontName.equals(CB_WAIT))
                settings.setCurrentValue(sozdName + ".font.name", fontName);

            // The cast holds because a SpinnerNumberModel built from int arguments keeps Integer
            // values.
            int fontSize = (Integer)spFontSize[i].getValue();
            settings.setCurrentValue(sozdName + ".font.size", fontSize);

            // For example, i equal to 2 (the execution window) has no color scheme combo and is
            // skipped.
            if(i < cbColorScheme.length){
                String colorScheme = cbColorScheme[i].getSelectedItem().toString();
                settings.setCurrentValue(sozdName + ".colorScheme", colorScheme);
            }
        }

        // Foreground and background exist only under the execution window's prefix.
        String sozdName = Settings.getSozdName(Settings.IX_EXECUTION_WINDOW);

        settings.setCurrentValue(sozdName + ".foreground", bnExecWindowForeground.getColor());
        settings.setCurrentValue(sozdName + ".background", bnExecWindowBackground.getColor());

        int indent = (Integer)spTabIndent.getValue();
        // The tab indent key has no area prefix.
        settings.setCurrentValue("tabIndent", indent);
    }

    /**
     * Fills the controls from Settings.getValue, passing the flag straight through. showDialog
     * passes true and the Defaults button passes false.
     */
    private void settings2elements(boolean current){
        for (int i=0; i < cbFontName.length; i++) {
            String sozdName = Settings.getSozdName(i);

            String fontName = (String)settings.getValue(current, sozdName + ".font.name");
            // If the font list has not arrived yet, this name is not in the combo and the
            // placeholder stays selected. The worker's done method selects the stored name later.
            cbFontName[i].setSelectedItem(fontName);

            // Each stored value must already be an Integer, Color or String as cast here, or the
            // cast throws ClassCastException.
            int fontSize = (Integer)settings.getValue(current, sozdName + ".font.size");
            spFontSize[i].setValue(fontSize);

            if(i < cbColorScheme.length){
                String colorScheme = (String)settings.getValue(current, sozdName + ".colorScheme");
                cbColorScheme[i].setSelectedItem(colorScheme);
            }
        }

        String sozdName = Settings.getSozdName(Settings.IX_EXECUTION_WINDOW);

        Color foreground = (Color)settings.getValue(current, sozdName + ".foreground");
        Color background = (Color)settings.getValue(current, sozdName + ".background");
        bnExecWindowForeground.setColor(foreground);
        bnExecWindowBackground.setColor(background);

        int indent = (Integer)settings.getValue(current, "tabIndent");
        spTabIndent.setValue(indent);
    }

    private static Border titledBorder(String title){
        return BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLACK), title);
    }

    /**
     * The scheme is looked up by the name shown in the combo.
     */
    private ColorSchemes.ColorScheme getSelectedColorScheme(int ix){
        String name = cbColorScheme[ix].getSelectedItem().toString();
        return colorSchemes.findScheme(name);
    }

    private int getSelectedFontSize(int ix){
        return (Integer)spFontSize[ix].getValue();
    }

    private String getSelectedFontName(int ix){
        return cbFontName[ix].getSelectedItem().toString();
    }

    /**
     * Combines the selected name and size into a plain-style font for the previews.
     */
    private Font createSelectedFont(int ix){
        return new Font(getSelectedFontName(ix), Font.PLAIN, getSelectedFontSize(ix));
    }

}
