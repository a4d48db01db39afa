package as2client;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * This is the main window of the application.
 */
public class MainWindow extends JFrame {

    private static final int MIN_WINDOW_WIDTH = 200;
    private static final int MIN_WINDOW_HEIGHT = 200;

    
    /**
     * Stays null until create is called; the field is public, so other code can read it directly
     * instead of using getInstance.
     */
    public static MainWindow mainWindow = null;
    
    
    /**
     * Creates the unique object of this class and returns it.
     *
     * @param   title   Title to be displayed on the window's title bar.
     * @return  The created main window.
     */
    public static MainWindow create(String title) {
        // Only one main window may exist; a second call to create is treated as a programming
        // error.
        Common.myAssert(mainWindow == null, "The MainWindow object already exists.");
        mainWindow = new MainWindow(title);
        return mainWindow;
    }
    
    
    /**
     * @return  The unique object of this class.
     */
    public static MainWindow getInstance() {
        return mainWindow;
    }
    
    
    /**
     * Constructs the main window.
     * 
     * @param   title   Title to be displayed on the window's title bar.
     */
    private MainWindow(String title) {
        super(title);
        
        // The window does not close by itself: closing is handled by the window adapter below,
        // which asks the user's permission to exit if there are unsaved files.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        // A missing icon is not an error: the window then keeps the platform's default icon.
        ImageIcon icon = Common.loadIcon("icon.png");
        if (icon != null)
            setIconImage(icon.getImage());
        
        // Set the size and placement of the window as it was at the end of the previous session.
        Settings settings = Settings.getInstance();
        String sozdName = Settings.getSozdName(Settings.IX_MAIN_WINDOW);
        int x = (int) settings.getCurrentValue(sozdName + ".placement.x");
        int y = (int) settings.getCurrentValue(sozdName + ".placement.y");
        int w = (int) settings.getCurrentValue(sozdName + ".placement.w");
        int h = (int) settings.getCurrentValue(sozdName + ".placement.h");
        boolean isMaximized = (boolean) settings.getCurrentValue(sozdName + ".placement.maximized");
        // A stored size below 200 by 200 pixels is replaced. For a 1920 by 1080 screen the window
        // becomes 1440 by 810 at (240, 135), that is, centered with an eighth of the screen on
        // each side.
        if (w < MIN_WINDOW_WIDTH || h < MIN_WINDOW_HEIGHT) {
            // The stored size is too small: use 3/4 of the screen size, centered on the screen.
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension dim = toolkit.getScreenSize();
            int wScreen = dim.width;
            int hScreen = dim.height;
            setSize(3*wScreen/4, 3*hScreen/4);
            setLocation(wScreen/8, hScreen/8);
        } else {
            // Use the placement stored in the settings.
            setLocation(x, y);
            setSize(w, h);
        }
        // The maximized state is applied after the normal size and location, so the stored normal
        // bounds are still set when the window is later restored.
        if (isMaximized) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        
        // Initial actions when the window opens and the exit procedure when it closes.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                MainPanel mp = MainPanel.getInstance();
                // The layout is set here rather than in the constructor, because proportional
                // divider locations need the components to have real sizes, which only exist once
                // the window is shown.
                mp.divideEvenly();
                mp.minimizeOutputPanel();
            }
            public void windowClosing(WindowEvent e) {
                MainPanel mp = MainPanel.getInstance();
                // When the user asks to exit the application and there are some files that have not
                // been saved, we ask him/her if he/she really wants to exit.
                if (!mp.allFilesSaved()) {
                    Object[] options = {Strings.MAIN_QUESTION_BEFORE_EXIT_REPLY1.get(), Strings.MAIN_QUESTION_BEFORE_EXIT_REPLY2.get()};
                    // The second option is the default one, so that exiting requires an explicit choice
                    // of the first option.
                    int reply = JOptionPane.showOptionDialog(mp, Strings.MAIN_QUESTION_BEFORE_EXIT.get(), Strings.MAIN_QUESTION_BEFORE_EXIT_TITLE.get(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    // Closing the dialog, or choosing the second option, returns without exiting,
                    // and nothing is saved.
                    if (reply != JOptionPane.YES_OPTION)
                        return;
                }
                // Save all settings.
                Point xy = getLocation();
                Dimension wh = getSize();
                // The maximized state is tested as a bit, because the extended state can combine
                // several flags.
                boolean isMaximized = (getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0;
                Settings settings = Settings.getInstance();
                String sozdName = Settings.getSozdName(Settings.IX_MAIN_WINDOW);
                // The placement is written before the settings are saved to XML, so the next
                // session starts with this window's size and position. A maximized window keeps
                // the normal placement it had, for when it is restored.
                if (!isMaximized) {
                    settings.setCurrentValue(sozdName + ".placement.x", xy.x);
                    settings.setCurrentValue(sozdName + ".placement.y", xy.y);
                    settings.setCurrentValue(sozdName + ".placement.w", wh.width);
                    settings.setCurrentValue(sozdName + ".placement.h", wh.height);
                }
                settings.setCurrentValue(sozdName + ".placement.maximized", isMaximized);
                Executor.getInstance().saveWindowPlacement(settings);
                settings.saveIntoXML();
                // A null server address means single-user mode, so no message is sent to a server.
                if (Parameters.getInstance().getServerAddress() != null) {
                    // Unless we are in single-user mode, the "Goodbye" message must be sent to the server.
                    Client.getInstance().sayGoodbye();
                }
                // The application ends only here; with DO_NOTHING_ON_CLOSE, every other way out of
                // this handler leaves the window open.
                System.exit(0);                
            }
        });
    }
    

    /**
     * Creates the application's menu and adds it into this window.
     */
    public void setMenu() {
        
        Actions actions = Actions.getInstance();
        
        // Create the menu bar.
        JMenuBar menuBar = new JMenuBar();

        // Create the File menu.
        JMenu fileMenu = new JMenu(Strings.Menus.FILE.getName());
        // The mnemonic is defined separately from the menu's name.
        fileMenu.setMnemonic(Strings.Menus.FILE.getMnemonic());
        
        // Add all file-related function names to the menu.
        fileMenu.add(actions.getAction(Strings.Menus.FILE_NEW));
        fileMenu.addSeparator();
        fileMenu.add(actions.getAction(Strings.Menus.FILE_OPEN_LEFT));
        fileMenu.add(actions.getAction(Strings.Menus.FILE_OPEN_RIGHT));
        fileMenu.addSeparator();
        fileMenu.add(actions.getAction(Strings.Menus.FILE_SAVE));
        fileMenu.add(actions.getAction(Strings.Menus.FILE_SAVE_AS));
        fileMenu.addSeparator();
        fileMenu.add(actions.getAction(Strings.Menus.FILE_CLOSE));
        fileMenu.addSeparator();
        fileMenu.add(actions.getAction(Strings.Menus.FILE_COPY_TO_RIGHT));
        fileMenu.addSeparator();
        fileMenu.add(actions.getAction(Strings.Menus.FILE_EXIT));

        // Create the Edit menu and add the corresponding functions names to it.
        JMenu editMenu = new JMenu(Strings.Menus.EDIT.getName());
        editMenu.setMnemonic(Strings.Menus.EDIT.getMnemonic());
        editMenu.add(actions.getAction(Strings.Menus.EDIT_UNDO));
        editMenu.add(actions.getAction(Strings.Menus.EDIT_REDO));
        editMenu.addSeparator();
        editMenu.add(actions.getAction(Strings.Menus.EDIT_CUT));
        editMenu.add(actions.getAction(Strings.Menus.EDIT_COPY));
        editMenu.add(actions.getAction(Strings.Menus.EDIT_PASTE));
        editMenu.addSeparator();
        editMenu.add(actions.getAction(Strings.Menus.EDIT_SELECT_ALL));
        editMenu.addSeparator();
        editMenu.add(actions.getAction(Strings.Menus.EDIT_INCREASE_INDENT));
        editMenu.add(actions.getAction(Strings.Menus.EDIT_DECREASE_INDENT));

        // Create the Search menu and add the corresponding functions names to it.
        JMenu searchMenu = new JMenu(Strings.Menus.SEARCH.getName());
        searchMenu.setMnemonic(Strings.Menus.SEARCH.getMnemonic());
        searchMenu.add(actions.getAction(Strings.Menus.SEARCH_FIND));
        searchMenu.add(actions.getAction(Strings.Menus.SEARCH_FIND_NEXT));
        searchMenu.add(actions.getAction(Strings.Menus.SEARCH_FIND_PREVIOUS));
        searchMenu.add(actions.getAction(Strings.Menus.SEARCH_REPLACE));
        searchMenu.addSeparator();
        searchMenu.add(actions.getAction(Strings.Menus.SEARCH_GO_TO_LINE));
        searchMenu.add(actions.getAction(Strings.Menus.SEARCH_MATCHING_BRACE));
        
        // Create the Run menu and add the corresponding functions names to it.
        JMenu runMenu = new JMenu(Strings.Menus.RUN.getName());
        runMenu.setMnemonic(Strings.Menus.RUN.getMnemonic());
        runMenu.add(actions.getAction(Strings.Menus.RUN_COMPILE));
        runMenu.add(actions.getAction(Strings.Menus.RUN_RUN));
        runMenu.add(actions.getAction(Strings.Menus.RUN_RUN_WITH_PARAMETERS));

        // Create the Options menu and add the corresponding functions names to it.
        JMenu optionsMenu = new JMenu(Strings.Menus.OPTIONS.getName());
        optionsMenu.setMnemonic(Strings.Menus.OPTIONS.getMnemonic());
        optionsMenu.add(actions.getAction(Strings.Menus.OPTIONS_SETTINGS));
        optionsMenu.add(actions.getAction(Strings.Menus.OPTIONS_COLOR_SCHEMES));
        // The language menu is built on its own, because it holds radio buttons rather than the
        // shared actions.
        optionsMenu.add(MainWindow.createLanguageMenu());
        optionsMenu.addSeparator();
        optionsMenu.add(actions.getAction(Strings.Menus.OPTIONS_INCREASE_FONT_SIZE));
        optionsMenu.add(actions.getAction(Strings.Menus.OPTIONS_REDUCE_FONT_SIZE));

        // Create the Window menu and add the corresponding functions names to it.
        JMenu windowMenu = new JMenu(Strings.Menus.WINDOW.getName());
        windowMenu.setMnemonic(Strings.Menus.WINDOW.getMnemonic());
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_NEXT_TAB));
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_PREVIOUS_TAB));
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_OTHER_SIDE));
        windowMenu.addSeparator();
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_LEFT_ONLY));
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_RIGHT_ONLY));
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_EQUAL_WIDTH));
        windowMenu.addSeparator();
        windowMenu.add(actions.getAction(Strings.Menus.WINDOW_REFRESH));
        
        // Create the help menu.
        JMenu helpMenu = new JMenu(Strings.Menus.HELP.getName());
        helpMenu.setMnemonic(Strings.Menus.HELP.getMnemonic());
        helpMenu.add(actions.getAction(Strings.Menus.HELP_ABOUT));
        
        // Add all menus into the menu bar.
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(searchMenu);
        menuBar.add(runMenu);
        menuBar.add(optionsMenu);
        menuBar.add(windowMenu);
        menuBar.add(helpMenu);
        
        // Add the menu bar to the window.
        setJMenuBar(menuBar);        
    }
    
    
    /**
     * Creates the menu for selecting the language of the application.
     * Unlike other items of the Options menu, this menu contains radio buttons: only one
     * of these buttons can be selected.
     *
     * @return  The menu for selecting the current language.
     */
    private static JMenu createLanguageMenu() {
        final JMenu languageMenu = new JMenu(Strings.Menus.OPTIONS_LANGUAGE.getName());
        languageMenu.setMnemonic(Strings.Menus.OPTIONS_LANGUAGE.getMnemonic());
        ButtonGroup group = new ButtonGroup();
        // The items are kept in an array in the same order as LANGUAGE_NAMES, so the stored
        // language number can pick the item to select.
        JMenuItem[] menuItems = new JMenuItem[Strings.LANGUAGE_NAMES.length];
        int i = 0;
        for (String name : Strings.LANGUAGE_NAMES) {
            // Adding every item to one button group makes selecting one language deselect the
            // others.
            final JMenuItem item = new JRadioButtonMenuItem(name);
            group.add(item);
            languageMenu.add(item);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Inform the user, then store the selected language in the settings.
                    JOptionPane.showMessageDialog(MainWindow.getInstance(), Strings.LANGUAGE_INFO.get(),
                            Strings.MESSAGE.get(), JOptionPane.INFORMATION_MESSAGE);
                    String name = ((JMenuItem) e.getSource()).getText();
                    Settings settings = Settings.getInstance();
                    // The item's label is turned back into a number through the name map, so
                    // labels must match the keys of LANGUAGE_NAME_2_NUM exactly.
                    settings.setCurrentLanguageNum(Strings.LANGUAGE_NAME_2_NUM.get(name));
                    settings.saveIntoXML();
                }
            });
            menuItems[i++] = item;
        }
        // Language numbers start at 1.
        menuItems[Settings.getInstance().getCurrentLanguageNum() - 1].setSelected(true);
        return languageMenu;
    }

}
