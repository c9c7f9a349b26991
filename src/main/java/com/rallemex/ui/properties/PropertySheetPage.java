package com.rallemex.ui.properties;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;

/**
 * A property sheet page whose subclasses make their own actions in makeActions. It runs once,
 * before the page's contributions are made.
 */
public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {

  private boolean actionsMade;

  protected void makeActions() {
  }

  public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager, IStatusLineManager statusLineManager) {
    if (!actionsMade) {
      actionsMade = true;
      makeActions();
    }
    super.makeContributions(menuManager, toolBarManager, statusLineManager);
  }

}
