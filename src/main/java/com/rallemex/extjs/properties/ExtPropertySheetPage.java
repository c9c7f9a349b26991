/*
 * Extends the shared property sheet page with an extra Event action, placed on its toolbar after a
 * separator. makeActions creates the action and makeContributions adds it, so the action must
 * exist before the toolbar is contributed.
 */
package com.rallemex.extjs.properties;

import com.rallemex.ui.internal.UIImages;
import com.rallemex.ui.properties.PropertySheetPage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;

public class ExtPropertySheetPage extends PropertySheetPage {

  private ShowEventAction showEventAction;

  protected void makeActions() {
    super.makeActions();
    showEventAction = new ShowEventAction(this);
    showEventAction.setText("Event");
    showEventAction.setToolTipText("Event");
    showEventAction.setImageDescriptor(UIImages.getImageDescriptor("com.rallemex.ui", 2, "action.gif"));
    showEventAction.setChecked(false);
  }

  public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager, IStatusLineManager statusLineManager) {
    super.makeContributions(menuManager, toolBarManager, statusLineManager);
    // The separator sets the Event action apart from the toolbar items that the superclass
    // contributes.
    toolBarManager.add(new Separator());
    toolBarManager.add(showEventAction);
  }

  /**
   * Keeps a reference to its owning page, and run only calls the base Action behaviour.
   */
  private static class ShowEventAction extends Action {

    private final ExtPropertySheetPage propertySheetPage;

    private ShowEventAction(ExtPropertySheetPage propertySheetPage) {
      this.propertySheetPage = propertySheetPage;
    }

    public void run() {
      super.run();
    }
  }

}
