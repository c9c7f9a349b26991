/*
 * Paints a panel with a two-part gradient title bar, a body filled in the pane background and a
 * divider line. The frame flag switches the border from square to rounded, adds an inner highlight
 * rectangle and moves the body and divider up.
 */
package com.rallemex.extjs.widgets;

import org.eclipse.swt.graphics.GC;

public class ExtPanel extends ExtContainer
{
    /**
     * Height of the upper title band, including its separator row.
     */
    private final static int TITLE = 13;

    private boolean isFrame;

    public void setFrame(final boolean isFrame)
    {
        this.isFrame = isFrame;
    }

    @Override
    protected void paintComponent(final GC gc)
    {
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.paneLightBackground);
        gc.setBackground(theme.paneBackground);
        // The background stays paneBackground for both gradients and the body fill; the first
        // gradient runs from light to that colour on rows y+2 to y+11, the second from dark to it
        // on rows y+13 to y+24.
        gc.fillGradientRectangle(this.x + 1, this.y + 2, this.width - 2, 10,
            true);
        gc.setForeground(theme.paneDarkBackground);
        gc.fillGradientRectangle(this.x + 1, this.y + ExtPanel.TITLE,
            this.width - 2, 12, true);
        // The body starts at y+26, or at y+24 in frame mode, and fills down to the row above the
        // bottom border.
        int y = this.y + 13 + ExtPanel.TITLE;
        if (this.isFrame)
            y -= 2;
        gc.fillRectangle(this.x + 1, y, this.width - 2, this.y + this.height - y
            - 1);
        final int right = this.x + this.width - 1;
        y = this.y + ExtPanel.TITLE - 1;
        gc.setForeground(theme.paneLightBorder);
        gc.drawLine(this.x, y, right, y);
        final int top = this.y + 1;
        gc.setForeground(theme.paneHighlight);
        if (this.isFrame)
            gc.drawRectangle(this.x + 1, this.y + 1, this.width - 3,
                this.height - 3);
        else
            gc.drawLine(this.x, top, right, top);
    }

    @Override
    protected void paintBorder(final GC gc)
    {
        // The divider lies at y+25, or at y+22 in frame mode.
        int lineY = this.y + ExtPanel.TITLE + 13 - 1;
        if (this.isFrame)
            lineY -= 3;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.paneBorder);
        gc.drawLine(this.x, lineY, this.x + this.width - 1, lineY);
        if (this.isFrame)
            gc.drawRoundRectangle(this.x, this.y, this.width - 1,
                this.height - 1, 4, 4);
        else
            gc.drawRectangle(this.x, this.y, this.width - 1, this.height - 1);
    }
}
