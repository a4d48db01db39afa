/*
 * Shows compiler diagnostics in a card-layout panel that starts on an empty gray card.
 * showCompilersMessages refills the message list from a DiagnosticCollector, gives the same
 * collector and side to a mouse listener, and switches to the message card. When there are
 * messages, the first one is selected and its source opened at once. Releasing the mouse on a
 * message opens or activates its file on that side, jumps to its line and column, and highlights
 * it in the scheme's compilation-error color. The title bar's close button minimizes the output
 * panel.
 */
package as2client;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

/**
 * Panel where compiler messages are shown
 */
public class OutputPanel extends JPanel {
  private final static String INITIAL_PANEL = "InitialPanel";
  private final static String MESSAGE_PANEL = "MessagePanel";

  /**
   * Cards are switched by the two name constants above.
   */
  private CardLayout cardLayout = new CardLayout();
  private MessagePanel messagePanel;

  public OutputPanel() {
    setLayout(cardLayout);

    JPanel initialPanel = new JPanel();
    initialPanel.setBackground(Color.LIGHT_GRAY);
    messagePanel = new MessagePanel();

    add(initialPanel, INITIAL_PANEL);
    add(messagePanel, MESSAGE_PANEL);

    // The blank card stays visible until the first call to showCompilersMessages.
    cardLayout.show(this, INITIAL_PANEL);
  }

  /**
   * Shows (current) compiler messages
   *
   * @param side
   *          - LEFT or RIGHT
   * @param diagnosticCollector
   *          - collected compiler messages
   */
  public void showCompilersMessages(LeftOrRightSide side, DiagnosticCollector<JavaFileObject> diagnosticCollector) {
    // The list is refilled before the card is shown, so the message card never appears with the
    // previous compile's messages.
    messagePanel.initialize(side, diagnosticCollector);

    cardLayout.show(this, MESSAGE_PANEL);
  }

  /**
   * Panel with compilers messages
   */
  private static class MessagePanel extends JPanel {
    private JList lstMessages;
    private MessageListListener messageListListener;

    public MessagePanel() {
      setLayout(new BorderLayout());

      // Holds one Diagnostic.toString string per row, added in getDiagnostics order, so a row
      // index is also the index of its diagnostic.
      lstMessages = new JList(new DefaultListModel());
      lstMessages.setCellRenderer(new ListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          // A fresh JTextArea per cell lets messages that contain line breaks show on several
          // lines.
          JTextArea ta = new JTextArea(value.toString());
          ta.setForeground(isSelected ? Color.WHITE : Color.BLACK);
          ta.setBackground(isSelected ? Color.BLUE.darker() : Color.WHITE);
          // Only the first row gets a top edge, so neighbouring rows share one gray line.
          int upperBorder = index == 0 ? 1 : 0;
          ta.setBorder(BorderFactory.createMatteBorder(upperBorder, 1, 1, 1, Color.GRAY));
          return ta;
        }
      });
      // With single selection, getSelectedIndex names exactly the one message that was clicked.
      lstMessages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      messageListListener = new MessageListListener();
      lstMessages.addMouseListener(messageListListener);

      add(new TitleBar(), BorderLayout.NORTH);
      add(new JScrollPane(lstMessages, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
    }


    public void initialize(LeftOrRightSide side, DiagnosticCollector<JavaFileObject> diagnosticCollector) {
      // lstMessages data
      DefaultListModel model = (DefaultListModel)lstMessages.getModel();
      model.clear();
      for(Diagnostic<? extends JavaFileObject> diagnostic: diagnosticCollector.getDiagnostics()) {
        model.addElement(diagnostic.toString());
      }
      // The listener must hold the new collector before highlightMessageSource(0) below reads it.
      messageListListener.setData(side, diagnosticCollector);

      // If there's at least one element in the list, select the first one
      if(diagnosticCollector.getDiagnostics().size() > 0) {
        lstMessages.setSelectedIndex(0);
        messageListListener.highlightMessageSource(0);   // force to load an open/activate editor and jump + highlight to the source of the comp. message
      }
    }


    private static class MessageListListener extends MouseAdapter {
      private LeftOrRightSide side;
      /**
       * Stays null until the first setData, and mouseReleased ignores clicks until then.
       */
      private DiagnosticCollector<JavaFileObject> diagnosticCollector = null;

      public MessageListListener() {}

      public void setData(LeftOrRightSide side, DiagnosticCollector<JavaFileObject> diagnosticCollector) {
        this.side = side;
        this.diagnosticCollector = diagnosticCollector;
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (diagnosticCollector == null) {
          return;
        }

        JList lstMessages = (JList) e.getSource();
        // This is -1 when nothing is selected, and then nothing is opened.
        int ixSelected = lstMessages.getSelectedIndex();

        if (ixSelected >= 0) {
          highlightMessageSource(ixSelected);
        }
      }

      /**
       * Opens the source of the message with given index from diagnosticCollector
       * and highlights the message's location
       *
       * @param ixMessage
       *          message index
       */
      public void highlightMessageSource(int ixMessage) {
        Diagnostic<? extends JavaFileObject> message = diagnosticCollector.getDiagnostics().get(ixMessage);
        // messages without a source have nothing to jump to
        if (message.getSource() == null) {
          return;
        }
        File file = new File(message.getSource().toUri());
        // Diagnostic reports line and column as long, with NOPOS (-1) when unknown; the cast
        // passes -1 on unchanged.
        int line = (int) message.getLineNumber();
        int column = (int) message.getColumnNumber();

        // The highlight color comes from the "compilationErrors" entry of the side's current color
        // scheme.
        String colorScheme = Settings.getInstance().getCurrentColorScheme(side.isLeft());
        Color color = ColorSchemes.getInstance().getCA(colorScheme, "compilationErrors").getColor();

        side.openOrActivate_JumpHighlight(file, line, column, color);
      }
    }


    private static class TitleBar extends JComponent {
      public TitleBar() {
        setLayout(new BorderLayout());

        JLabel lbTitle = new JLabel(Strings.COMPILERS_MESSAGES.get());

        add(lbTitle, BorderLayout.CENTER);

        // @formatter:off
        add(new Common.CloseButton() {
          @Override
          public void mouseClicked(MouseEvent e) {
            // Closing hides the whole output panel through MainPanel rather than only this card.
            MainPanel.getInstance().minimizeOutputPanel();
          }
        }, BorderLayout.EAST);
        // @formatter:on
      }
    }
  }
}
