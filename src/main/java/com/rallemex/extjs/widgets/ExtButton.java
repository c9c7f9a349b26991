/*
 * Paints a push-button look: paintComponent fills a gradient upper three quarters and a flat lower
 * band, splits them with a dark line and draws the optional label, while paintBorder outlines the
 * button with a rounded rectangle. All colours, the font and the corner size come from the
 * ExtTheme that getTheme returns, and the geometry comes from the inherited x, y, width and
 * height.
 */
package com.rallemex.extjs.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

public class ExtButton extends ExtWidget
{
    private String text;

    public String getText()
    {
        return this.text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    @Override
    protected void paintComponent(final GC gc)
    {
        // The face splits at three quarters of the height; a 24 pixel button gives 18, so the
        // gradient covers rows y+1 to y+17 and the flat band covers rows y+18 to y+22.
        final int headerHeight = this.height * 3 / 4;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.white);
        gc.setBackground(theme.buttonLightBackground);
        gc.fillGradientRectangle(this.x + 1, this.y + 1, this.width - 1,
            headerHeight - 1, true);
        gc.setBackground(theme.buttonBackground);
        gc.fillRectangle(this.x + 1, this.y + headerHeight, this.width - 1,
            this.height - headerHeight - 1);
        // The foreground is still white at this point, so the bottom row gets a white line.
        int lineY = this.y + this.height - 1;
        gc.drawLine(this.x + 1, lineY, this.x + this.width - 1, lineY);
        lineY = this.y + headerHeight;
        gc.setForeground(theme.buttonDarkBackground);
        gc.drawLine(this.x + 1, lineY, this.x + this.width - 1, lineY);
        if (this.text != null)
        {
            gc.setForeground(theme.black);
            gc.setFont(theme.font);
            // The label sits at a fixed offset of 20 and 4 pixels and is not centred.
            gc.drawString(this.text, this.x + 20, this.y + 4, true);
        }
    }

    @Override
    protected void paintBorder(final GC gc)
    {
        final int antialias = gc.getAntialias();
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.buttonBorder);
        // Antialiasing is switched on only when the theme found it supported and it was off, and
        // the same test restores the saved mode afterwards.
        if (antialias != SWT.ON && theme.supportAntialias)
            gc.setAntialias(SWT.ON);
        gc.drawRoundRectangle(this.x, this.y, this.width, this.height,
            theme.buttonCornerSize, theme.buttonCornerSize);
        if (antialias != SWT.ON && theme.supportAntialias)
            gc.setAntialias(antialias);
    }
}
