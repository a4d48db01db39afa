package as2client;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main
{
    /** Application entry point. */
    public static void main(String args[])
    {
        // process command-line parameters
        Parameters parameters = Parameters.getInstance();
        // Invalid arguments print the usage text and end with status 1 before any window is
        // created.
        if ( !parameters.read(args) ) //then
        {
            System.err.println(Strings.USAGE.get());
            System.exit(1);
        }

        // the settings manager
        Settings.getInstance();
        
        // the color scheme manager
        ColorSchemes.getInstance();
        
        // create the directories for storing the programs
        // and modified assistants' programs
        makeSubdirectories();

        // Start a client if a server is specified.
        boolean printUsage = true;
        if ( parameters.getServerAddress() != null )
        {
            Client client = Client.create(parameters);
            // A failed client start or a missing server address prints the usage text, but the
            // program keeps running without a server.
            printUsage = !client.initialize();
        }
        if ( printUsage ) //then
        {
            System.err.println();
            System.err.println(Strings.USAGE.get());
            System.err.println();
            System.err.println(Strings.WITHOUT_SERVER.get());
        }

        // the main window
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                // no bold letters
                UIManager.put("swing.boldMetal", Boolean.FALSE);
                
                MainWindow window = MainWindow.create(Strings.MAIN_WINDOW_TITLE.get());
                MainPanel mainPanel = MainPanel.create();
                window.add(mainPanel, BorderLayout.CENTER);
                window.setMenu();
                window.setVisible(true);
            }
        } );
    }


    private static void makeSubdirectories()
    {
        Parameters parameters = Parameters.getInstance();
        File baseDirectory = parameters.getBaseDirectory();
        File assistantsSubdir = new File(baseDirectory, "assistant");
        File mySubdir = new File(baseDirectory, "me");
        // mkdir makes only the last level, so the base directory must already exist; failure is
        // not reported.
        if ( !assistantsSubdir.exists() ) //then
            assistantsSubdir.mkdir();
        if ( !mySubdir.exists() ) //then
            mySubdir.mkdir();
    }
}
