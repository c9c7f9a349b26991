/*
 * Builds an editor page for a theme: a form with name and folder fields, a Full checkbox and an
 * Export button, plus two trees that list the .gif and .png files under the folder's
 * images/default directory and the paths excluded from it. setDocument reads the name, path, full
 * flag and exclude elements from an XML document, and commit writes them back onto an element.
 * create must run after setDocument, since it fills the fields and both trees from those values.
 * Field listeners then keep name and path in step with the text and mark the editor dirty. A
 * Delete action on each tree moves the selected paths between the image tree and the excludes
 * list.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.internal.ExtImages;
import com.rallemex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceBlock 
{
	/**
	 * onModify compares these messages by reference, so a shown message is cleared only when a
	 * later edit touches the field it refers to.
	 */
	private static final String THE_PATH_IS_NOT_EXISTS = "The path is not exists!";
	private static final String THE_PATH_IS_EMPTY = "The path is empty!";
	private static final String THE_NAME_INVALID = "The name can't be 'default'!";
	private static final String THEME_NAME_IS_REQUIRED = "Theme name is required!";
	
	/**
	 * Static, so it is shared by every block: it holds the first non-empty path read or the last
	 * folder chosen, and it is where the Browse dialog starts when this block has no path.
	 */
	private static String DIR;
	
	private String name;
	private String path;
	private boolean full;
	
	private Text nameField;
	private Text pathField;
	private Tree fileTree;
	private Tree excludeTree;
	
	private String message;
	private FormToolkit toolkit;
	private ExtThemeEditor editor;
	/**
	 * Set on each edit of the folder text; the image tree is rescanned on focus loss only while
	 * this is set, so typing does not rescan the disk at every keystroke.
	 */
	private boolean changed;
	private Image imgFile;
	private Image imgFolder;
	/**
	 * Paths relative to images/default with '/' separators, such as "grid/arrow.gif"; they hide
	 * files from the image tree and are written out as exclude elements.
	 */
	private List excludes;
	
	public ResourceBlock(ExtThemeEditor editor, FormToolkit toolkit)
	{
		super();
		
		excludes = new ArrayList();
		
		this.editor = editor;
		this.toolkit = toolkit;
	}
	
	public void dispose()
	{
		
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public boolean isFull()
	{
		return full;
	}
	
	/**
	 * Returns the field itself, so callers see every later change to the list.
	 */
	public Collection getExcludes()
	{
		return excludes;
	}
	
	/**
	 * Nothing is read when the document has no root element; exclude names are appended to the
	 * current list without clearing it first.
	 */
	public void setDocument(Document doc)
	{
		Element root = doc.getDocumentElement();
		
		if(root != null)
		{
			name = root.getAttribute(ExtThemeEditor.A_name);
			
			path = root.getAttribute(ExtThemeEditor.A_path);
			
			// Only the first non-empty path read by any block seeds DIR; later ones leave the
			// shared value as it is.
			if(DIR == null && path != null && path.length() > 0)
				DIR = path;
			
			full = StringUtils.toBoolean(root.getAttribute(ExtThemeEditor.A_full));
			
			if(root.hasChildNodes())
			{
				// getElementsByTagName also returns deeper descendants; the loop filters by node
				// type and name again, and exclude elements with an empty name are skipped.
				NodeList children = root.getElementsByTagName(ExtThemeEditor.T_exclude);
				
				if(children != null)
				{
					for(int i = 0; i < children.getLength(); i++)
					{
						Node node = children.item(i);
						
						if(Node.ELEMENT_NODE == node.getNodeType() && ExtThemeEditor.T_exclude.equals(node.getNodeName()))
						{
							Element el = (Element) node;
							
							String s = el.getAttribute(ExtThemeEditor.A_name);
							
							if(s != null && s.length() > 0)
								excludes.add(s);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A null element is ignored; name and path are written only when non-empty, the full flag
	 * always. Sorting also reorders the in-memory list, and exclude children are appended after
	 * any already on the element.
	 */
	public void commit(Element el)
	{
		if(el == null)
			return;
		
		if(name != null && name.length() > 0)
			el.setAttribute(ExtThemeEditor.A_name, name);
		
		if(path != null && path.length() > 0)
			el.setAttribute(ExtThemeEditor.A_path, path);
		
		el.setAttribute(ExtThemeEditor.A_full, String.valueOf(full));
		
		if(excludes.size() > 0)
		{
			Collections.sort(excludes);
			
			Iterator it = excludes.iterator();
			
			Document doc = el.getOwnerDocument();
			
			while(it.hasNext())
			{
				String str = (String) it.next();
				
				Element child = doc.createElement(ExtThemeEditor.T_exclude);
				
				child.setAttribute(ExtThemeEditor.A_name, str);
				
				el.appendChild(child);
			}
		}
	}
	
	public Composite create(Composite parent)
	{
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		
		imgFile = images.getImage(ISharedImages.IMG_OBJ_FILE);
		imgFolder = images.getImage(ISharedImages.IMG_OBJ_FOLDER);
		
		Composite composite = toolkit.createComposite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		Composite fields = toolkit.createComposite(composite);
		fields.setLayout(new GridLayout(3, false));
		fields.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//name
		toolkit.createLabel(fields, "Name:");
		
		nameField = toolkit.createText(fields, name);
		
		nameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		toolkit.createLabel(fields, "");
		
		//path
		toolkit.createLabel(fields, "Folder:");
		
		pathField = toolkit.createText(fields, path);
		
		pathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button browse = toolkit.createButton(fields, "Browse...", SWT.PUSH);
		// onButtonClicked tells the buttons apart by their data: TRUE for Browse, FALSE for
		// Export, and none for the Full checkbox.
		browse.setData(Boolean.TRUE);
		
		toolkit.createLabel(fields, "");
		
		Button fullButton = toolkit.createButton(fields, "Full", SWT.CHECK);
		fullButton.setSelection(full);
		fullButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		Button export = toolkit.createButton(fields, "Export...", SWT.PUSH);
		export.setData(Boolean.FALSE);
		
		//file & excludes
		Composite trees = toolkit.createComposite(composite);
		trees.setLayout(new GridLayout(2, true));
		trees.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section section = toolkit.createSection(trees, Section.TITLE_BAR);
		section.setText("Images");
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ToolBarManager manager = new ToolBarManager(SWT.FLAT | SWT.NO_FOCUS);
		// The action on the image tree is built with true and moves the selection to the excludes;
		// the one on the excludes tree is built with false and puts it back.
		manager.add(new DeleteAction(this, true));
		
		ToolBar toolbar = manager.createControl(section);
		manager.update(true);
		
		section.setTextClient(toolbar);
		
		fileTree = toolkit.createTree(section, SWT.NULL);
		
		section.setClient(fileTree);
		
		section = toolkit.createSection(trees, Section.TITLE_BAR);
		section.setText("Excludes");
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		manager = new ToolBarManager(SWT.FLAT | SWT.NO_FOCUS);
		manager.add(new DeleteAction(this, false));
		
		toolbar = manager.createControl(section);
		manager.update(true);
		
		section.setTextClient(toolbar);
		
		excludeTree = toolkit.createTree(section, SWT.NULL);
		
		section.setClient(excludeTree);
		
		// The image tree is read from the disk, skipping excluded paths, while the excludes tree
		// is built directly from the list read by setDocument.
		updateFiles();
		
		fillTree(excludeTree, excludes);
		
		// One listener dispatches on the event type; the path field reports both edits and focus
		// loss, the name field only edits.
		final Listener listener = new Listener()
		{
			public void handleEvent(Event e)
			{
				switch(e.type)
				{
					case SWT.Modify:
						onModify(e);
						break;
					case SWT.Selection:
						onButtonClicked(e);
						break;
					case SWT.FocusOut:
						onFocusOut(e);
						break;
				}
			}
		};
		
		pathField.addListener(SWT.Modify, listener);
		pathField.addListener(SWT.FocusOut, listener);
		nameField.addListener(SWT.Modify, listener);
		
		browse.addListener(SWT.Selection, listener);
		fullButton.addListener(SWT.Selection, listener);
		export.addListener(SWT.Selection, listener);
		
		return composite;
	}
	
	protected void setDirty()
	{
		editor.setDirty(true);
	}
	
	protected void onButtonClicked(Event e)
	{
		Object data = e.widget.getData();
		
		if(Boolean.TRUE == data)
		{
			DirectoryDialog dialog = new DirectoryDialog(pathField.getShell());
			
			// The dialog opens at this block's own path if it has one, else at the shared DIR.
			if (path != null && path.length() > 0)
			{
				dialog.setFilterPath(path);
			}
			else if(DIR != null && DIR.length() > 0)
			{
				dialog.setFilterPath(DIR);
			}
			
			String str = dialog.open();
			
			if (str != null)
			{
				path = str;
				
				DIR = str;
				
				// setText fires the Modify listener, which marks the page dirty and sets changed;
				// the flag is reset here because the files are rescanned at once.
				pathField.setText(path);
				
				changed = false;
				
				updateFiles();
			}
		}
		else if(Boolean.FALSE == data)
		{
			// Export checks run in order: a name is given, it is not "default" (export writes into
			// images/<name> beside the images/default source), a path is given, and the path is an
			// existing directory. The first failure shows its message and focuses its field.
			if(StringUtils.isEmpty(name))
			{
				message = THEME_NAME_IS_REQUIRED;
				
				editor.setMessage(message);
				
				nameField.setFocus();
			}
			else if("default".equalsIgnoreCase(name))
			{
				message = THE_NAME_INVALID;
				
				editor.setMessage(message);
				
				nameField.setFocus();
			}
			else if(StringUtils.isEmpty(path))
			{
				message = THE_PATH_IS_EMPTY;
				
				editor.setMessage(message);
				
				pathField.setFocus();
			}
			else 
			{
				File file = new File(path);
				
				if(file.exists() && file.isDirectory())
				{
					// The button stays disabled while doExport runs and is re-enabled even if it
					// throws.
					Button button = (Button) e.widget;
					
					button.setEnabled(false);
					
					try
					{
						editor.doExport();
					}
					finally
					{
						button.setEnabled(true);
					}
				}
				else
				{
					message = THE_PATH_IS_NOT_EXISTS;
					
					editor.setMessage(message);
					
					pathField.setFocus();
				}
			}
		}
		else
		{
			// Only the Full checkbox reaches this branch, as it carries no data.
			Button button = (Button) e.widget;
			
			full = button.getSelection();
			
			setDirty();
		}
	}
	
	protected void onFocusOut(Event e)
	{
		if (changed) 
		{
			changed = false;
			
			updateFiles();
		}
	}
	
	/**
	 * Every edit marks the editor dirty; the shown message is cleared only if it is one of the two
	 * that belong to the edited field.
	 */
	protected void onModify(Event e)
	{
		setDirty();
		
		if(e.widget == pathField)
		{
			changed = true;
			
			path = pathField.getText();
			
			if(message == THE_PATH_IS_EMPTY || 
					message == THE_PATH_IS_NOT_EXISTS)
			{
				message = null;
				
				editor.setMessage(message);
			}
		}
		else
		{
			name = nameField.getText();
			
			if(message == THEME_NAME_IS_REQUIRED || 
					message == THE_NAME_INVALID)
			{
				message = null;
				
				editor.setMessage(message);
			}
		}
	}
	
	/**
	 * Shows the contents of images/default under the folder. When the path is empty or has no
	 * images directory, the tree is only cleared; existing items are disposed from last to first.
	 */
	protected void updateFiles()
	{
		File dirs = null;
		
		if(path != null && path.length() > 0)
		{
			File f = new File(path, "images");
			
			if(f.exists() && f.isDirectory())
			{
				dirs = new File(f, "default");
			}
			else
			{
				dirs = null;
			}
		}
		
		fileTree.setRedraw(false);
		
		if(fileTree.getItemCount() > 0)
		{
			TreeItem[] items = fileTree.getItems();
			
			if(items != null)
			{
				for(int i = items.length - 1; i >= 0; i--)
				{
					items[i].dispose();
				}
			}
		}
		
		// dirs may name an images/default that does not exist, so it is checked before listing.
		if(dirs != null && dirs.exists() && dirs.isDirectory())
		{
			List paths = new ArrayList();
			
			list(dirs, null, paths);
			
			fillTree(fileTree, paths);
		}
		
		fileTree.setRedraw(true);
	}
	
	/**
	 * Adds paths relative to the first dir with '/' separators. Each folder's subfolders are
	 * walked before its own files, so all paths below one folder come out together, which fillTree
	 * needs. Extensions match case-sensitively, so "a.GIF" is left out, as is a name whose only
	 * '.' is at position 0; excluded paths are dropped too. The order within a folder is whatever
	 * listFiles gives.
	 */
	protected void list(File dir, String parent, List paths)
	{
		File[] files = dir.listFiles();
		
		if(files == null)
			return;
		
		for(int i = 0; i < files.length; i++) 
		{
			File file = files[i];
			
			if (file.isDirectory()) 
			{
				String dirName = file.getName();
				
				String child = null;
				
				if(parent == null)
				{
					child = dirName;
				}
				else
				{
					child = parent + '/' + dirName;
				}
				
				list(file, child, paths);
			}
		}
		
		for(int i = 0; i < files.length; i++) 
		{
			File file = files[i];
			
			if (file.isFile()) 
			{
				String fileName = file.getName();
				
				int pos = fileName.lastIndexOf('.');
				
				if(pos > 0)
				{
					String ext = fileName.substring(pos + 1);
					
					if("gif".equals(ext) || "png".equals(ext))
					{
						String s = fileName;
						
						if(parent != null)
						{
							s = parent + '/' + fileName;
						}
						
						if(!excludes.contains(s))
							paths.add(s);
					}
				}
			}
		}
	}
	
	/**
	 * Turns '/' paths into nested items, reusing the folder items of the previous path so that
	 * consecutive files in one folder share them. A top-level file resets currentChild, so the
	 * next nested path starts a new chain at the root.
	 */
	protected void fillTree(Tree tree, List paths)
	{
		if(paths.isEmpty())
			return;
		
		//the last folder item created
		TreeItem currentChild = null;
		//save the previous path 
		String[] prevParts = null;
		
		Iterator it = paths.iterator();
		
		while(it.hasNext())
		{
			String s = (String) it.next();
			
			String[] parts = StringUtils.split(s, '/');
			
			TreeItem currentNode;
			//the first folder level that needs a new item
			int index = 0;
			
			if(parts.length == 1)
			{
				currentChild = null;
				
				currentNode = new TreeItem(tree, SWT.NULL);
			}
			else
			{	
				// node starts at the folder that holds the previous file.
				TreeItem node = currentChild;
				
				if(prevParts != null && currentChild != null)
				{
					//compare from tail to head
					int len = prevParts.length;
					
					// len ends as the index of the deepest folder both paths could share; for
					// previous "a/b/c/x.gif" and current "a/y.gif" it is 0, so the first loop
					// climbs two levels from "c" to "a".
					if(len > parts.length)
					{
						len = parts.length;
					}
					
					//index of the last folder part
					len -= 2;
					
					// A deeper previous path first climbs to that level, e.g. from "a/b" of
					// "a/b/x.gif" up to "a" for "a/y.gif".
					for(int i = prevParts.length - 2; i > len; i--)
					{
						node = node.getParentItem();
					}
					
					// Walks up from the deepest folder level until the folders down to it all match.
					// For previous "a/b/x.gif" and current "a/c/y.gif": len = 3 - 2 = 1. At i = 1,
					// "b" differs and node climbs to "a". At i = 0, "a" matches, so index = 1 and
					// only "c" is created. For "a/b/x.gif" and "c/b/y.gif", "b" alone does not
					// match. If nothing matches, node climbs to null and index 0 starts again at the
					// tree root.
					for(int i = len; i >= 0; i--)
					{
						if(Arrays.asList(prevParts).subList(0, i + 1).equals(Arrays.asList(parts).subList(0, i + 1)))
						{
							index = i + 1;
							
							break;
						}
						
						node = node.getParentItem();
					}
				}
				
				// Creates only the folders from index on: at index 0 the first folder becomes a
				// root item, otherwise a child of the matched node. After "a/b/x.gif", the path
				// "a/c/y.gif" has index 1 and adds only "c" under "a".
				for(int i = index; i < parts.length - 1; i++) 
				{
					if(i == 0)
					{
						node = new TreeItem(tree, SWT.NULL);
					}
					else
					{
						node = new TreeItem(node, SWT.NULL);	
					}
					
					node.setText(parts[i]);
					
					node.setImage(imgFolder);
				}
				
				currentNode = new TreeItem(node, SWT.NULL);
				
				// Remembers the folder holding this file as the start for the next path.
				currentChild = node;
				
				s = parts[parts.length - 1];
			}
			
			currentNode.setText(s);
			
			currentNode.setImage(imgFile);
			
			prevParts = parts;
		}
	}
	
	/**
	 * Joins item texts from node up to the root with '/', so file "x.gif" under "b" under "a"
	 * gives "a/b/x.gif", the form used in excludes. node must not be null.
	 */
	protected String getPath(TreeItem node)
	{
		StringBuffer sb = new StringBuffer();
		
		do
		{
			if(sb.length() == 0)
			{
				sb.append(node.getText());
			}
			else
			{
				sb.insert(0, '/');
				sb.insert(0, node.getText());
			}
			
			node = node.getParentItem();
		}
		while(node != null);
		
		return sb.toString();
	}
	
	/**
	 * Collects every file item as a path, at any depth below node.
	 */
	protected void addAll(TreeItem node, Set paths)
	{
		TreeItem[] items = node.getItems();
		
		for(int i = 0; i < items.length; i++)
		{
			TreeItem item = items[i];
			
			// A leaf with the file image is a file; an empty folder is recursed into and adds
			// nothing.
			if(item.getItemCount() == 0 && item.getImage() == imgFile)
			{
				paths.add(getPath(item));
			}
			else
			{
				addAll(item, paths);
			}
		}
	}
	
	/**
	 * Removes the selected image items and adds the file paths under them to the excludes list and
	 * tree. Disposing a selected folder also disposes its selected children, which the isDisposed
	 * check then skips; the set keeps each path once.
	 */
	protected void exclude()
	{
		TreeItem[] items = fileTree.getSelection();
		
		if(items == null || items.length == 0)
			return;
		
		fileTree.setRedraw(false);
		
		Set paths = new HashSet();
		
		for(int i = 0; i < items.length; i++)
		{
			TreeItem item = items[i];
			
			if(!item.isDisposed())
			{
				// An emptied folder is no file; addAll finds nothing in it.
				if(item.getItemCount() == 0 && item.getImage() == imgFile)
				{
					paths.add(getPath(item));
				}
				else
				{
					addAll(item, paths);
				}
				
				item.dispose();
			}
		}
		
		fileTree.setRedraw(true);
		
		if(paths.size() > 0)
		{
			setDirty();
			
			excludes.addAll(paths);
			
			excludeTree.setRedraw(false);
			
			Iterator it = paths.iterator();
			
			while(it.hasNext())
			{
				String s = (String) it.next();
				
				add(excludeTree, s);
			}
			
			excludeTree.setRedraw(true);
		}
	}
	
	/**
	 * Removes the selected paths from the excludes list and tree, and puts back into the image
	 * tree those whose file still exists under images/default. Here any leaf item is taken as a
	 * path.
	 */
	protected void include()
	{
		TreeItem[] items = excludeTree.getSelection();
		
		if(items == null || items.length == 0)
			return;
		
		excludeTree.setRedraw(false);
		
		Set paths = new HashSet();
		
		for(int i = 0; i < items.length; i++)
		{
			TreeItem item = items[i];
			
			if(!item.isDisposed())
			{
				if(item.getItemCount() == 0)
				{
					paths.add(getPath(item));
				}
				else
				{
					addAll(item, paths);
				}
				
				item.dispose();
			}
		}
		
		excludeTree.setRedraw(true);
		
		if(paths.size() > 0)
		{
			setDirty();
			
			excludes.removeAll(paths);
			
			// images directory
			String dir;
			
			if(path == null || path.length() == 0)
			{
				dir = null;
			}
			else
			{
				File file = new File(path, "images");
				
				file = new File(file, "default");
				
				if(file.exists() && file.isDirectory())
				{
					dir = file.getAbsolutePath();
				}
				else
				{
					dir = null;
				}
			}
			
			if(dir != null)
			{
				fileTree.setRedraw(false);
				
				Iterator it = paths.iterator();
				
				while(it.hasNext())
				{
					String s = (String) it.next();
					
					String osPath = s;
					
					// Exclude paths always use '/', so they are turned into the platform separator
					// before the file check.
					if(File.separatorChar != '/')
					{
						osPath = osPath.replace('/', File.separatorChar);
					}
					
					File imageFile = new File(dir, osPath);
					
					if(imageFile.exists() && imageFile.isFile())
					{
						add(fileTree, s);
					}
				}
				
				fileTree.setRedraw(true);
			}
		}
	}
	
	/**
	 * Inserts path s, reusing items whose text matches and keeping each level ordered: folders
	 * before files, each group sorted by String.compareTo. Adding "a/bb.gif" where folder "a"
	 * holds "b.gif" and "c.gif": "bb.gif" compares greater than "b.gif" ('b' after '.') and less
	 * than "c.gif", so it goes in at index 1.
	 */
	protected void add(Tree tree, String s)
	{
		TreeItem currentNode = null;
		
		String[] parts = StringUtils.split(s, '/');
		
		for(int i = 0; i < parts.length; i++)
		{
			int insertAt = -1;
			
			TreeItem node = null;
			
			s = parts[i];
			
			boolean isFolder = i < parts.length - 1;
			
			TreeItem[] items;
			
			if(currentNode == null)
			{
				items = tree.getItems();
			}
			else
			{
				items = currentNode.getItems();
			}
			
			if(items != null)
			{
				for(int j = 0; j < items.length; j++)
				{
					TreeItem item = items[j];
					
					Image image = item.getImage();
					
					// For a folder, the first file item ends the folders, so a new folder goes
					// just before it; for a file, folder items are skipped.
					if(isFolder)
					{
						if(image == imgFile)
						{
							insertAt = j;
							
							break;
						}
					}
					else
					{
						if(image == imgFolder)
							continue;
					}
					
					int ret = s.compareTo(item.getText());
					
					if(ret == 0)
					{
						node = item;
						
						break;
					}
					
					if(ret < 0)
					{
						insertAt = j;
						
						break;
					}
				}
			}
			
			if(node == null)
			{
				if(insertAt == -1)
				{
					if(currentNode == null)
					{
						node = new TreeItem(tree, SWT.NULL);
					}
					else
					{
						node = new TreeItem(currentNode, SWT.NULL);
					}
				}
				else
				{
					if(currentNode == null)
					{
						node = new TreeItem(tree, SWT.NULL, insertAt);	
					}
					else
					{
						node = new TreeItem(currentNode, SWT.NULL, insertAt);	
					}	
				}
				
				node.setText(s);
				
				node.setImage(isFolder ? imgFolder : imgFile);
			}
			else
			{
				// Existing folders on the way are expanded so the added path shows.
				node.setExpanded(true);
			}
			
			currentNode = node;
		}
	}
	
	/**
	 * Toolbar action labelled Delete; the flag picks whether it calls exclude on the image tree or
	 * include on the excludes tree.
	 */
	private static class DeleteAction extends Action
	{
		private boolean exclude;
		private final ResourceBlock owner;
		
		public DeleteAction(ResourceBlock owner, boolean exclude)
		{
			super("Delete");
			
			this.owner = owner;
			
			this.exclude = exclude;
			
			setToolTipText("Delete");
			
			setImageDescriptor(ExtImages.DESC_DELETE);
			setDisabledImageDescriptor(ExtImages.DESC_DELETE_DISABLED);
		}
		
		public void run()
		{
			if(exclude)
			{
				owner.exclude();
			}
			else
			{
				owner.include();
			}
		}
	}
}
