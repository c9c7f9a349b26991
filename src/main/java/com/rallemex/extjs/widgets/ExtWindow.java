/*
 * Paints a window: a title gradient and a body in window colours, a bold title and an inset
 * content box framed by a thin border with light bevel lines. paintBorder adds an inner light
 * rectangle and a rounded outer edge. Both ExtPanel paint methods are replaced, so the panel frame
 * flag does not apply.
 */
package com.rallemex.extjs.widgets;

import org.eclipse.swt.graphics.GC;

public class ExtWindow extends ExtPanel
{
    /**
     * Row offset where the body fill starts; SPACE is the margin around the content box.
     */
    private final static int TITLE = 15;

    private final static int SPACE = 6;

    private String title;

    public void setTitle(final String title)
    {
        this.title = title;
    }

    @Override
    protected void paintComponent(final GC gc)
    {
        final int fx = this.x + 2;
        final int fy = this.y + 2;
        final int y1 = this.y + ExtWindow.TITLE;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.windowLightBackground);
        gc.setBackground(theme.windowBackground);
        // The body fill starts at y+15, while the 14 row gradient runs from y+3 to y+16 and so
        // overlaps the first two body rows.
        gc.fillRectangle(fx, y1, this.width - 4, this.y + this.height - y1 - 2);
        gc.fillGradientRectangle(fx, fy + 1, this.width - 4, 14, true);
        gc.setForeground(theme.windowHighlight);
        gc.drawLine(fx, fy, fx + this.width - 4, fy);
        // For a window 200 by 150 the content box is at x+6 and y+24 with size 186 by 118, so its
        // border covers x+6 to x+192 and y+24 to y+142, and right and bottom fall one pixel
        // outside at x+193 and y+143.
        int x2 = this.x + 6;
        final int y2 = this.y + ExtWindow.TITLE + ExtWindow.SPACE + 3;
        final int w2 = this.width - 12 - 2;
        final int h2 = this.y + this.height - ExtWindow.SPACE - y2 - 2;
        int right = x2 + w2 + 1;
        int bottom = y2 + h2 + 1;
        gc.setBackground(theme.background);
        gc.fillRectangle(x2, y2, w2, h2);
        gc.setForeground(theme.lightBorder);
        // The light lines run one pixel inside the top and left edges and one pixel outside the
        // right and bottom edges of the border.
        gc.drawLine(x2 + 1, y2 + 1, right, y2 + 1);
        gc.drawLine(x2 + 1, y2 + 1, x2 + 1, bottom);
        gc.drawLine(right, y2, right, bottom);
        gc.drawLine(x2, bottom, right, bottom);
        gc.setForeground(theme.border);
        gc.drawRectangle(x2, y2, w2, h2);
        if (this.title != null)
        {
            gc.setFont(theme.boldFont);
            gc.setForeground(theme.windowTitleColor);
            // The title is drawn with a transparent background at x+6 and y+5, above the content
            // box.
            gc.drawString(this.title, this.x + 6, this.y + ExtWindow.SPACE
                - 1, true);
        }
    }

    @Override
    protected void paintBorder(final GC gc)
    {
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.windowLightBorder);
        gc.drawRectangle(this.x + 1, this.y + 1, this.width - 3,
            this.height - 3);
        gc.setForeground(theme.windowBorder);
        gc.drawRoundRectangle(this.x, this.y, this.width - 1, this.height - 1,
            theme.windowCornerSize, theme.windowCornerSize);
    }
}
