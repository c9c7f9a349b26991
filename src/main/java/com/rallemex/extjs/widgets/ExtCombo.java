/*
 * Paints a drop-down field made of two parts: a text area on the left, with a white-to-pale
 * gradient in the upper half and flat white in the lower half, and an arrow area ARROW_SIZE pixels
 * wide on the right, with a light upper gradient and a dark lower gradient. paintBorder draws the
 * outer frame and the vertical separator between the two areas, and all colours come from the
 * theme.
 */
package com.rallemex.extjs.widgets;

import org.eclipse.swt.graphics.GC;

public class ExtCombo extends ExtWidget
{
    /**
     * Width in pixels reserved on the right for the arrow area; both paint methods use it, so they
     * stay aligned.
     */
    private final static int ARROW_SIZE = 18;

    @Override
    protected void paintComponent(final GC gc)
    {
        final int middle = this.height / 2;
        final int leftWidth = this.width - ARROW_SIZE;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.comboBackground);
        gc.setBackground(theme.white);
        gc.fillGradientRectangle(this.x, this.y + 2, leftWidth, middle - 2,
            true);
        gc.setForeground(theme.comboLightBorder);
        gc.drawLine(this.x, this.y + 1, this.x + leftWidth - 1, this.y + 1);
        // The background is still white from above, so the lower half of the text area is flat
        // white.
        gc.fillRectangle(this.x, this.y + middle, leftWidth, middle);
        final int arrowWidth = ARROW_SIZE - 2;
        // With width 100 the arrow area starts at x+83 and is 16 wide, ending at x+98, which keeps
        // the right border at x+99 clear; the separator from paintBorder sits at x+82.
        final int arrowLeft = this.x + this.width - arrowWidth - 1;
        gc.setForeground(theme.comboArrowLight1);
        gc.setBackground(theme.comboArrowLight);
        gc.fillGradientRectangle(arrowLeft, this.y + 2, arrowWidth, middle - 2,
            true);
        gc.setForeground(theme.comboArrowDark);
        gc.setBackground(theme.comboArrowDark1);
        gc.fillGradientRectangle(arrowLeft, this.y + middle, arrowWidth,
            middle - 1, true);
        final int arrowRight = arrowLeft + arrowWidth - 1;
        gc.setForeground(theme.white);
        gc.drawLine(arrowLeft, this.y + 1, arrowRight, this.y + 1);
        // The white top and right edges give the arrow area a highlight.
        gc.drawLine(arrowRight, this.y + 2, arrowRight, this.y + this.height - 1);
    }

    @Override
    protected void paintBorder(final GC gc)
    {
        final int right = this.x + this.width - 1;
        final int bottom = this.y + this.height - 1;
        final ExtTheme theme = this.getTheme();
        gc.setForeground(theme.comboBorder);
        gc.drawLine(this.x, this.y, right - 1, this.y);
        gc.drawLine(this.x, this.y, this.x, bottom);
        gc.drawLine(this.x, bottom, right, bottom);
        gc.drawLine(right, this.y + 1, right, bottom);
        final int separator = this.x + this.width - ARROW_SIZE;
        gc.drawLine(separator, this.y, separator, this.y + this.height - 1);
    }
}
