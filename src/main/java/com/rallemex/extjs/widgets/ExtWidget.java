package com.rallemex.extjs.widgets;

import org.eclipse.swt.graphics.GC;

/**
 * Base of the Ext widget painters: bounds, theme and parent. paint draws the component, then its
 * children, then its border.
 */
public abstract class ExtWidget
{
    protected int x;

    protected int y;

    protected int width;

    protected int height;

    private ExtTheme theme;

    private ExtContainer parent;

    public void setBounds(final int x, final int y, final int width,
        final int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setTheme(final ExtTheme theme)
    {
        this.theme = theme;
    }

    /**
     * A widget with no theme of its own paints with its container's.
     */
    public ExtTheme getTheme()
    {
        if (this.theme == null && this.parent != null)
            return this.parent.getTheme();
        return this.theme;
    }

    public ExtContainer getParent()
    {
        return this.parent;
    }

    public void setParent(final ExtContainer parent)
    {
        this.parent = parent;
    }

    /**
     * Called when the bounds or the children change; the painters lay nothing out, so there is
     * nothing to do here.
     */
    public void revalidate()
    {
    }

    public void paint(final GC gc)
    {
        this.paintComponent(gc);
        this.paintChildren(gc);
        this.paintBorder(gc);
    }

    protected void paintComponent(final GC gc)
    {
    }

    protected void paintChildren(final GC gc)
    {
    }

    protected void paintBorder(final GC gc)
    {
    }
}
