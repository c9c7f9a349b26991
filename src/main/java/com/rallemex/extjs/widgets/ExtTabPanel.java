/*
 * Paints a tabbed panel: a header gradient, a 3 pixel strip, a white content area and a single tab
 * drawn by paintTab. It replaces both paint methods of ExtPanel instead of calling them, so the
 * frame flag has no effect here.
 */
package com.rallemex.extjs.widgets;

import org.eclipse.swt.graphics.GC;

public class ExtTabPanel extends ExtPanel
{
    /**
     * When false, which is the field's default, paintBorder also draws the outer rectangle.
     */
    private boolean showStrip;

    @Override
    protected void paintBorder(final GC gc)
    {
        // The border line below the strip lies at y+26, where the white content area begins.
        final int top = this.y + 26;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.tabBorder);
        gc.drawLine(this.x, top, this.x + this.width - 1, top);
        if (!this.showStrip)
            gc.drawRectangle(this.x, this.y, this.width - 1, this.height - 1);
    }

    @Override
    protected void paintComponent(final GC gc)
    {
        final int top = this.y + 26;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.tabHeadLightBackground);
        gc.setBackground(theme.tabHeadBackground);
        // offset of the strip below the tab header
        final int bottom = 23;
        // The header gradient covers rows y+1 to y+22 and the tabBackground strip covers rows y+23
        // to y+25.
        gc.fillGradientRectangle(this.x + 1, this.y + 1, this.width - 2,
            bottom - 1, true);
        gc.setBackground(theme.tabBackground);
        gc.fillRectangle(this.x + 1, this.y + bottom, this.width - 2, 3);
        gc.setBackground(theme.white);
        gc.fillRectangle(this.x + 1, top, this.width - 2, this.y + this.height
            - top - 1);
        gc.setForeground(theme.tabBorder);
        gc.drawLine(this.x, this.y + bottom, this.x + this.width - 1, this.y
            + bottom);
        // The tab is always painted in its selected colours.
        this.paintTab(gc, true);
    }

    /**
     * Draws one tab 32 pixels wide at a fixed offset of 4 and 3: ten gradient rows whose colours
     * depend on selected, then ten flat rows in tabBackground.
     */
    protected void paintTab(final GC gc, final boolean selected)
    {
        final ExtTheme theme = this.getTheme();
        if (selected)
        {
            gc.setForeground(theme.white);
            gc.setBackground(theme.tabLightBackground);
        }
        else
        {
            gc.setForeground(theme.tabLightBackgroundU);
            gc.setBackground(theme.tabBackgroundU);
        }
        gc.fillGradientRectangle(this.x + 4, this.y + 3, 32, 10, true);
        gc.setBackground(theme.tabBackground);
        gc.fillRectangle(this.x + 4, this.y + 3 + 10, 32, 10);
    }
}
