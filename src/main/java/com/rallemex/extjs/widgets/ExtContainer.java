/*
 * Keeps child widgets in a growable array with a separate count, sets each child's parent on add
 * and clears it on remove, and paints the children in the order they were added. Slots from count
 * upward are unused and are set back to null after removals.
 */
package com.rallemex.extjs.widgets;

import com.rallemex.util.Debug;

import org.eclipse.swt.graphics.GC;

public abstract class ExtContainer extends ExtWidget
{
    /**
     * Shared empty array, used before the first add and returned by getChildren when there are no
     * children, so neither case allocates.
     */
    private final static ExtWidget[] NO_CHILD = new ExtWidget[0];

    private ExtWidget[] children;

    private int count;

    public ExtContainer()
    {
        super();
        this.children = ExtContainer.NO_CHILD;
    }

    public void add(final ExtWidget widget)
    {
        if (this.count == this.children.length)
        {
            // Capacity grows to 2 from empty, then by half plus one: 2, 4, 7, 11.
            final int size = this.count == 0 ? 2 : this.count * 3 / 2 + 1;
            final ExtWidget children[] = new ExtWidget[size];
            System.arraycopy(this.children, 0, children, 0, this.count);
            this.children = children;
        }
        this.children[this.count++] = widget;
        widget.setParent(this);
    }

    public void remove(final ExtWidget widget)
    {
        Debug.assertTrue(this.count > 0 && widget.getParent() == this,
            "Widget is not a child");
        // Count drops first, so the loop never visits the old last slot; a child in that slot is
        // removed only by the nulling below.
        this.count--;
        widget.setParent(null);
        for (int i = 0; i < this.count; i++)
            if (this.children[i] == widget)
            {
                // Shifts the children after i down by one place; with count now 3 and i equal to
                // 1, the entries at 2 and 3 move to 1 and 2.
                if (i < this.count)
                    System.arraycopy(this.children, i + 1, this.children, i,
                        this.count - i);
                break;
            }
        // Clears the vacated tail slot so the array keeps no stale reference.
        this.children[this.count] = null;
        revalidate();
    }

    public boolean hasChildren()
    {
        return this.count > 0;
    }

    public ExtWidget[] getChildren()
    {
        if (this.count > 0)
        {
            // Returns a fresh copy, so callers that change it do not change the container.
            final ExtWidget children[] = new ExtWidget[this.count];
            System.arraycopy(this.children, 0, children, 0, this.count);
            return children;
        }
        return ExtContainer.NO_CHILD;
    }

    @Override
    protected void paintChildren(final GC gc)
    {
        if (this.count > 0)
            for (int i = 0; i < this.count; i++)
                this.children[i].paint(gc);
    }
}
