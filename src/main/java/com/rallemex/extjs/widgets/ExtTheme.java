/*
 * Builds and owns the fonts and colours shared by the Ext widgets. The constructor takes a hue,
 * and initialize derives most colours from it with fixed saturation and brightness, while the
 * button backgrounds and the combo border use a fixed hue of 230. It also checks once per class
 * whether a graphics context accepts antialiasing and caches the answer in a static field. Fonts
 * and colours are created on the current display, so a theme has to be built on the display
 * thread, and dispose releases them once the theme is no longer used.
 */
package com.rallemex.extjs.widgets;

import com.rallemex.widget.HSB;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class ExtTheme
{
    public static final int HUB = 214;

    /**
     * Cached check result shared by all themes: 0 before the first check, 1 when antialiasing was
     * accepted, -1 when it was not.
     */
    private static int ANTIALIAS = 0;

    /**
     * The fonts and colours are public fields that the widgets' paint methods read directly.
     */
    public Font font;

    public Font boldFont;

    /**
     * white and black are system colours owned by the display, which is why dispose leaves them
     * alone.
     */
    public Color white;

    public Color black;

    /**
     * Arc width and height for the rounded outlines of windows and buttons.
     */
    public int windowCornerSize = 4;

    public int buttonCornerSize = 6;

    /**
     * True when a graphics context kept SWT.ON after it was set; widgets test it before they
     * switch antialiasing on.
     */
    public boolean supportAntialias;

    public Color windowBorder;

    public Color windowHighlight;

    public Color windowLightBorder;

    public Color windowBackground;

    public Color windowLightBackground;

    public Color windowTitleColor;

    public Color border;

    public Color lightBorder;

    public Color background;

    public Color paneBorder;

    public Color paneHighlight;

    public Color paneLightBorder;

    public Color formBackground;

    public Color paneBackground;

    public Color paneDarkBackground;

    public Color paneLightBackground;

    public Color tabBorder;

    public Color tabBackground;

    public Color tabBackgroundU;

    public Color tabLightBackground;

    public Color tabLightBackgroundU;

    public Color tabHeadBackground;

    public Color tabHeadLightBackground;

    public Color buttonBorder;

    public Color buttonBackground;

    public Color buttonDarkBackground;

    public Color buttonLightBackground;

    public Color comboBorder;

    public Color comboLightBorder;

    public Color comboBackground;

    public Color comboArrowDark;

    public Color comboArrowDark1;

    public Color comboArrowLight;

    public Color comboArrowLight1;

    /**
     * Hue used by the instance colour helper for every colour that has no fixed hue.
     */
    private int hub;

    /**
     * HSB yields a packed int with red in bits 16 to 23, green in bits 8 to 15 and blue in bits 0
     * to 7, which is split into the three bytes that Color takes.
     */
    private static Color color(final Display display, final double hue,
        final double s, final double b)
    {
        final int rgb = new HSB(hue, s, b).rgb();
        return new Color(display, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public ExtTheme(final int hub)
    {
        this.hub = hub;
        this.initialize();
    }

    /**
     * Releases every font and colour the theme created; setting font to null marks the theme
     * disposed, so a second call returns early, and the theme must not be used for painting
     * afterwards.
     */
    public void dispose()
    {
        if (this.font == null)
            return;
        this.font.dispose();
        this.boldFont.dispose();
        this.font = null;
        this.border.dispose();
        this.lightBorder.dispose();
        this.background.dispose();
        this.paneBorder.dispose();
        this.paneHighlight.dispose();
        this.paneLightBorder.dispose();
        this.formBackground.dispose();
        this.paneBackground.dispose();
        this.paneDarkBackground.dispose();
        this.paneLightBackground.dispose();
        this.tabBorder.dispose();
        this.tabBackground.dispose();
        this.tabBackgroundU.dispose();
        this.tabLightBackground.dispose();
        this.tabLightBackgroundU.dispose();
        this.tabHeadBackground.dispose();
        this.tabHeadLightBackground.dispose();
        this.windowBorder.dispose();
        this.windowHighlight.dispose();
        this.windowLightBorder.dispose();
        this.windowBackground.dispose();
        this.windowLightBackground.dispose();
        this.windowTitleColor.dispose();
        this.buttonBorder.dispose();
        this.buttonBackground.dispose();
        this.buttonDarkBackground.dispose();
        this.buttonLightBackground.dispose();
        this.comboBorder.dispose();
        this.comboLightBorder.dispose();
        this.comboBackground.dispose();
        this.comboArrowDark.dispose();
        this.comboArrowDark1.dispose();
        this.comboArrowLight.dispose();
        this.comboArrowLight1.dispose();
    }

    /**
     * Same conversion as the static helper, but with the theme's own hue.
     */
    private Color color(final Display display, final double s, final double b)
    {
        final int rgb = new HSB(this.hub, s, b).rgb();
        return new Color(display, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    private void initialize()
    {
        // Display.getCurrent returns null off the display thread, so the fonts and colours below
        // need a constructor call on that thread.
        final Display display = Display.getCurrent();
        // Only the first theme creates a scratch graphics context and tests antialiasing; later
        // themes reuse the cached result.
        if (ExtTheme.ANTIALIAS == 0)
        {
            final GC g = new GC(display);
            try
            {
                // If setting antialiasing throws, supportAntialias stays false and the cached
                // result becomes -1.
                g.setAntialias(SWT.ON);
                this.supportAntialias = g.getAntialias() == SWT.ON;
            }
            catch (Throwable t)
            {}
            finally
            {
                // The scratch context is disposed even when the test threw.
                g.dispose();
            }
            ExtTheme.ANTIALIAS = this.supportAntialias ? 1 : -1;
        }
        else
            this.supportAntialias = ExtTheme.ANTIALIAS == 1;
        // 8 point regular and bold fonts, created for each theme and released in dispose.
        this.font = new Font(display, "Tahoma", 8, SWT.NONE);
        this.boldFont = new Font(display, "Tahoma", 8, SWT.BOLD);
        this.white = display.getSystemColor(SWT.COLOR_WHITE);
        this.black = display.getSystemColor(SWT.COLOR_BLACK);
        this.border = this.color(display, 0.30043, 0.91373);
        this.lightBorder = this.color(display, 0.093496, 0.96471);
        this.background = this.color(display, 0.14407, 0.92550);
        this.paneBorder = this.color(display, 0.34052, 0.90981);
        this.paneHighlight = this.color(display, 0.03188, 0.98432);
        this.paneLightBorder = this.color(display, 0.27543, 0.92550);
        this.formBackground = this.color(display, 0.09350, 0.96471);
        this.paneBackground = this.color(display, 0.15638, 0.95295);
        this.paneDarkBackground = this.color(display, 0.22690, 0.93334);
        this.paneLightBackground = this.color(display, 0.11383, 0.96471);
        this.tabBorder = this.color(display, 0.37886, 0.89020);
        this.tabBackground = this.color(display, 0.12253, 0.99216);
        this.tabBackgroundU = this.color(display, 0.13148, 0.98432);
        this.tabLightBackground = this.color(display, 0.07540, 0.98824);
        this.tabLightBackgroundU = this.color(display, 0.17074, 0.96471);
        this.tabHeadBackground = this.color(display, 0.15063, 0.93726);
        this.tabHeadLightBackground = this.color(display, 0.10205, 0.96079);
        this.windowBorder = this.color(display, 0.29688, 0.75295);
        this.windowHighlight = this.color(display, 0.07143, 0.93334);
        this.windowLightBorder = this.color(display, 0.04939, 0.95295);
        this.windowBackground = this.color(display, 0.16310, 0.91373);
        this.windowLightBackground = this.color(display, 0.09283, 0.92942);
        this.windowTitleColor = this.color(display, 0.84893, 0.54510);
        // Full saturation of the theme hue at brightness 0.45.
        this.buttonBorder = this.color(display, 1, 0.45);
        // The button fills and the combo border use hue 230, whatever hue the theme was built
        // with.
        this.buttonBackground = ExtTheme.color(display, 230, 0.03399, 0.80785);
        this.buttonDarkBackground = ExtTheme.color(display, 230, 0.04478,
            0.78824);
        this.buttonLightBackground = ExtTheme.color(display, 230, 0.04036,
            0.87451);
        this.comboBorder = ExtTheme.color(display, 230, 0.09500, 0.78432);
        this.comboLightBorder = this.color(display, 0.03479, 0.90197);
        this.comboBackground = this.color(display, 0.01235, 0.95295);
        // Zero saturation makes the arrow colours grey for any hue.
        this.comboArrowDark = this.color(display, 0.00000, 0.86667);
        this.comboArrowDark1 = this.color(display, 0.00000, 0.81961);
        this.comboArrowLight = this.color(display, 0.00000, 0.92550);
        this.comboArrowLight1 = this.color(display, 0.00000, 0.94510);
    }
}
