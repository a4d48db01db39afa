/*
 * Draws a line number and a column number with the localized status bar pattern, in a strip with a
 * fixed preferred height of 20 pixels. refresh stores the pair and repaints, and any value below 1
 * leaves the bar blank.
 */
package as2client;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class StatusBar extends JPanel {

    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 13);

    private int lineNumber;
    private int columnNumber = -1;

    public StatusBar() {
        super(new FlowLayout());
        lineNumber = -1;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(0, 20);
    }

    public void refresh(int lineNumber, int columnNumber){
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(lineNumber < 1 || columnNumber < 1)
            return;

        Common.setFontAntialiasing(g);
        String display = String.format(Strings.STATUS_BAR_DISPLAY.get(), lineNumber, columnNumber);
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();
        // The baseline at (height + ascent) / 2 centers the text vertically. For example, a height
        // of 20 and an ascent of 12 give a baseline at 16.
        g.drawString(display, 10, (getHeight()+fm.getAscent())/2 );
    }

}
