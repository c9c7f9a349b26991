package com.rallemex.ui.part;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * One area where parts stand as tabs under their titles and images. The parts' controls are
 * created with this form as their parent; the user switches between them by tab.
 */
public class PartForm extends CTabFolder
{
	public PartForm(Composite parent)
	{
		super(parent, SWT.BOTTOM | SWT.FLAT);
	}

	/**
	 * Adds the part's tab at the given index, or last when the index is past the end.
	 */
	public void addPart(PartAdapter part, int index)
	{
		createItem(part, Math.min(index, getItemCount()));
	}

	/**
	 * Adds the part's tab right after the relative part's. In one tab area every placement beside
	 * a part ends there, so the position hint does not change it.
	 */
	public void addPart(PartAdapter part, PartAdapter relative, int position)
	{
		CTabItem item = findItem(relative);
		createItem(part, item == null ? getItemCount() : indexOf(item) + 1);
	}

	/**
	 * Brings the part's tab to the front.
	 */
	public void showPart(PartAdapter part)
	{
		CTabItem item = findItem(part);
		if (item != null) {
			setSelection(item);
		}
	}

	private void createItem(PartAdapter part, int index)
	{
		CTabItem item = new CTabItem(this, SWT.NONE, index);
		item.setText(part.title);
		item.setImage(part.image);
		item.setControl(part.control);
		item.setData(part);
	}

	private CTabItem findItem(PartAdapter part)
	{
		CTabItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() == part) {
				return items[i];
			}
		}
		return null;
	}
}
