/*
 * Keeps an ordered list of image effects (HSL and invert) plus a parallel list of enabled flags,
 * loads them from the effect children of a theme XML root in setDocument, and writes them back in
 * commit. create builds the SWT editing area: a checkable effects table with add and delete tool
 * buttons, a properties pane that hosts an HSLBlock for a selected HSL effect, and a preview
 * canvas. Each edit marks the editor dirty and reruns the enabled effects, in list order, over a
 * copy of the preview image data, then swaps in the resulting Image. setDocument must run before
 * create for loaded effects to appear as table rows, and the add and delete paths need create to
 * have built the table and actions.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.effects.Effect;
import com.rallemex.extjs.effects.HSLEffect;
import com.rallemex.extjs.effects.IEffect;
import com.rallemex.extjs.effects.InvertEffect;
import com.rallemex.extjs.internal.ExtImages;
import com.rallemex.extjs.widgets.ExtTheme;
import com.rallemex.extjs.widgets.ExtWindow;
import com.rallemex.ui.util.SWTUtil;
import com.rallemex.util.StringUtils;
import com.rallemex.widget.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EffectBlock {

	/**
	 * Shared by all instances: built once, on the first create call, by painting an ExtWindow into
	 * a 320x240 image. It is the default preview, and identity comparisons against it tell whether
	 * a custom image is shown.
	 */
	private static ImageData DATA;

	FormToolkit toolkit;
	
	// top
	private ExtThemeEditor editor;
	private Action addAction, delAction;
	// preview
	private Image image;
	/**
	 * Source pixels for the preview; updatePreviewer clones it before applying effects, so it
	 * stays unmodified.
	 */
	private ImageData previewer;
	private String imagePath;
	private Composite canvas;
	
	// left-middle, effects
	private Table effectTable;
	// right, properties editing
	private Composite effectPane;
	Menu menu;
	
	/**
	 * effects and enables are parallel lists: enables at index i holds Boolean.TRUE or
	 * Boolean.FALSE for effects at index i, and table row i shows the same effect, so every add
	 * and remove touches all three at one index.
	 */
	private List effects = new ArrayList();
	private List enables = new ArrayList();
	private IEffect effect;
	/**
	 * Cached array of the enabled effects in list order; updatePreviewer reads this cache rather
	 * than rebuilding it, so flag changes must go through getAvailableEffects first.
	 */
	private IEffect[] availableEffects = IEffect.NO_EFFECTS;

	private HSLBlock hslBlock;
	
	/**
	 * Handles clicks on the add menu; each item's text is an effect name, which addEffect(String)
	 * turns into a new effect.
	 */
	Listener listener = new Listener () {
		public void handleEvent (Event event) {
			MenuItem item = (MenuItem) event.widget;
			addEffect(item.getText());
		}
	};
	
	public EffectBlock(ExtThemeEditor editor, FormToolkit toolkit) {
		this.editor = editor;
		this.toolkit = toolkit;
	}
	
	public IEffect[] getEffects(){
		return getAvailableEffects();
	}
	
	/**
	 * Effects found here are appended to the current lists; nothing is cleared first.
	 */
	public void setDocument(Document document){
		Element root = document.getDocumentElement();
		if(root == null)
			return;
		
		this.imagePath = root.getAttribute(ExtThemeEditor.A_image);
		if(imagePath != null && imagePath.length() > 0){
			ImageData data = null;
			// An unreadable image path is ignored and previewer keeps its value, which create
			// later replaces with DATA if still null.
			try{
				data = new ImageData(imagePath);
			}catch(RuntimeException e){
			}
			if(data != null){
				previewer = data;	
			}	
		}
		
		if(root.hasChildNodes()){
			NodeList nodeList = root.getChildNodes();
			// Only element children named T_effect whose name attribute matches one of the two
			// known effects produce an entry; others are skipped. HSL numbers use 0 as the
			// fallback passed to StringUtils.toInt, and a missing enabled attribute counts as
			// enabled.
			for(int i=0;i<nodeList.getLength();i++){
				Node child = nodeList.item(i);
				if(Node.ELEMENT_NODE == child.getNodeType()){
					if(ExtThemeEditor.T_effect.equals(child.getNodeName())){
						Effect effect = null;
						Element element = (Element) child;
						String name = element.getAttribute(ExtThemeEditor.A_name);
						if(HSLEffect.NAME.equals(name)){
							HSLEffect hsl;
							effect = hsl = new HSLEffect();
							hsl.setColorize(StringUtils.toBoolean(element.getAttribute(ExtThemeEditor.A_colorize)));
							hsl.setHue(StringUtils.toInt(element.getAttribute(ExtThemeEditor.A_hue),0));
							hsl.setSaturation(StringUtils.toInt(element.getAttribute(ExtThemeEditor.A_saturation),0));
							hsl.setLightness(StringUtils.toInt(element.getAttribute(ExtThemeEditor.A_lightness),0));
						}else if(InvertEffect.NAME.equals(name)){
							effect = new InvertEffect();
						}
						if(effect != null){
							boolean enabled = StringUtils.toBoolean(element.getAttribute(ExtThemeEditor.A_enabled),true);
							
							effects.add(effect);
							enables.add(enabled ? Boolean.TRUE : Boolean.FALSE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends one effect element per list entry, in list order, under root. The image attribute is
	 * written only for a non-empty path, colorize only when true, and enabled only when false, so
	 * an absent enabled attribute reads back as enabled through setDocument's default.
	 */
	public void commit(Element root){
		if(root == null)
			return;
		
		// image
		if(imagePath != null && imagePath.length() > 0)
			root.setAttribute(ExtThemeEditor.A_image, imagePath);
		 
		// effects
		if(effects.size() > 0){
			Document document = root.getOwnerDocument();
			for(int i=0;i<effects.size();i++){
				Element currentElement;
				
				IEffect effect = (IEffect) effects.get(i);
				currentElement = document.createElement(ExtThemeEditor.T_effect);
				root.appendChild(currentElement);
				
				if(effect instanceof HSLEffect){
					currentElement.setAttribute(ExtThemeEditor.A_name, HSLEffect.NAME);
					HSLEffect h = (HSLEffect) effect;
					currentElement.setAttribute(ExtThemeEditor.A_hue, String.valueOf(h.getHue()));
					currentElement.setAttribute(ExtThemeEditor.A_saturation, String.valueOf(h.getSaturation()));
					currentElement.setAttribute(ExtThemeEditor.A_lightness, String.valueOf(h.getLightness()));
					if(h.isColorize()){
						currentElement.setAttribute(ExtThemeEditor.A_colorize, String.valueOf(h.isColorize()));
					}					
				}else{
					String name = effect.getName();
					if(name != null)
						currentElement.setAttribute(ExtThemeEditor.A_name, name);	
				}
				
				if(currentElement != null){
					Boolean enabled = (Boolean) enables.get(i);
					// Identity comparison is enough because enables only ever holds the
					// Boolean.TRUE and Boolean.FALSE constants.
					if(Boolean.FALSE == enabled){
						currentElement.setAttribute(ExtThemeEditor.A_enabled, enabled.toString());
					}
				}
			}
		}
		
	}
	
	protected void setDirty(){
		editor.setDirty(true);
	}
	/**
	 * 
	 * @param name : invert/hsl...
	 */
	protected void addEffect(String name) {
		Effect effect = null;
		if(HSLEffect.NAME == name){
			effect = new HSLEffect();
		}else if(InvertEffect.NAME == name){
			effect = new InvertEffect();
		}
		// A name matching neither effect adds nothing and leaves the editor clean.
		if(effect != null) {
			setDirty();
			addEffect(effect);
		}
	}
	
	/**
	 * Appends to both lists and the table, checks and selects the new row, enables delete, then
	 * updateEffect(true) shows its properties and reruns the preview.
	 */
	protected void addEffect(IEffect effect){
		effects.add(effect);
		enables.add(Boolean.TRUE);
		TableItem item = new TableItem(effectTable,SWT.NONE);
		item.setText(effect.getName());
		item.setChecked(true);
		item.setData(effect);
		effectTable.setSelection(item);
		delAction.setEnabled(true);
		updateEffect(true);
	}
	
	/**
	 * Releases the popup menu and the preview image; the widgets from create are disposed with
	 * their parent.
	 */
	public void dispose(){
		if(menu != null){
			menu.dispose();
			menu = null;
		}
		if(image != null){
			image.dispose();
			image = null;
		}
	}

	public Composite create(Composite parent) {
		createActions();
		
		// The window theme and GC are disposed straight away; only the pixel data is kept in DATA.
		if(DATA == null){
			Image windowImage = new Image(parent.getDisplay(),320,240);
			GC gc = new GC(windowImage);
			ExtTheme theme = new ExtTheme(ExtTheme.HUB);
			ExtWindow window = new ExtWindow();
			window.setTitle("Hello");
			window.setBounds(0, 0, 320, 240);
			window.setTheme(theme);
			window.paint(gc);
			theme.dispose();
			gc.dispose();
			DATA = windowImage.getImageData();
			windowImage.dispose();
		}
		// Falls back to the shared window image when setDocument loaded no image.
		if(previewer == null){
			previewer = DATA;
		}
		
		Composite root = toolkit.createComposite(parent);
		root.setLayout(new GridLayout());
		
		Composite group = toolkit.createComposite(root);
		group.setLayout(new GridLayout(2,false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite left = toolkit.createComposite(group);
		left.setLayout(new GridLayout(2,false));
		left.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		toolkit.createLabel(left, "Effects");
		
		ToolBarManager manager = new ToolBarManager(SWT.FLAT|SWT.NO_FOCUS);
		manager.add(addAction);
		manager.add(delAction);
		ToolBar toolbar = manager.createControl(left);
		toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		manager.update(true);
		toolkit.adapt(toolbar, false, false);
		
		effectTable = toolkit.createTable(left, SWT.CHECK|SWT.FULL_SELECTION);
		{
			TableColumn column = new TableColumn(effectTable, SWT.LEFT);
			column.setText("");
		}
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(1));
		effectTable.setLayout(tableLayout);
		effectTable.setHeaderVisible(false);
		effectTable.setLinesVisible(false);
		
		GridData tableData = new GridData(GridData.FILL_VERTICAL);
		tableData.widthHint = 120;
		// Sizes the table to show four rows.
		tableData.heightHint = SWTUtil.getTableHeightHint(effectTable, 4);
		tableData.horizontalSpan = 2;
		effectTable.setLayoutData(tableData);
		
		effectPane = toolkit.createComposite(group);
		effectPane.setLayout(new GridLayout());
		effectPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		canvas = toolkit.createComposite(root, SWT.NO_BACKGROUND);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		canvas.setLayoutData(gridData);
		
		// Rebuilds rows from the lists loaded by setDocument; with no effects, availableEffects is
		// still empty, so updatePreviewer shows the unmodified image. No row is selected, so no
		// properties are shown yet.
		if(effects.size() > 0){	
			for(int i=0;i<effects.size();i++){
				IEffect effect = (IEffect) effects.get(i);

				TableItem item = new TableItem(effectTable,SWT.NONE);
				item.setText(effect.getName());
				item.setChecked(enables.get(i) == Boolean.TRUE);
				item.setData(effect);
			}

			updateEffects();
		}else{
			updatePreviewer();
		}
		
		// events
		Listener listener = new Listener(){
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					EffectBlock.this.onPaint(event);
					break;
				case SWT.Selection:
					EffectBlock.this.onSelection(event);
					break;
				case SWT.MouseDoubleClick:
					EffectBlock.this.chooseImage(event);
					break;
				}		
			}
		};	
		canvas.addListener(SWT.Paint, listener);
		canvas.addListener(SWT.MouseDoubleClick, listener);
		effectTable.addListener(SWT.Selection, listener);
		
		return root;
	}

	protected void chooseImage(Event event) {
		// A left double click loads a chosen GIF or PNG; if loading fails, a message is shown and
		// the current image stays. Any other button restores the default window image when a
		// custom one is shown.
		if(UIUtils.isLeftMouseButton(event)){
			FileDialog dialog = new FileDialog(canvas.getShell(),SWT.OPEN);
			dialog.setFilterExtensions(new String[]{"*.gif;*.png"});
			String file = dialog.open();
			if(file != null){
				ImageData data = null;
				try{
					data = new ImageData(file);
				}catch(RuntimeException e){
					MessageBox msgBox = new MessageBox(canvas.getShell());
					msgBox.setMessage("Image is not valid!");
					msgBox.open();
				}
				if(data != null){
					setDirty();
					
					imagePath = file;
					previewer = data;
					updatePreviewer();
					canvas.redraw();
				}
			}
		}else if(previewer != DATA){
			previewer = DATA;
			updatePreviewer();
			canvas.redraw();
		}
	}

	protected void onSelection(Event event) {
		// Toggling a check box arrives with detail SWT.CHECK and updates the flag and preview; a
		// plain row selection only updates the delete action and the properties pane, without
		// recomputing.
		if(SWT.CHECK == event.detail){
			TableItem item = (TableItem) event.item;
			int index = effectTable.indexOf(item);
			if(index != -1){
				setDirty();
				
				enables.set(index, item.getChecked() ? Boolean.TRUE : Boolean.FALSE);
				
				updateEffects();
			}
		}else{
			int i = effectTable.getSelectionIndex();
			delAction.setEnabled(i != -1);
			updateEffect(false);
		}
	}

	/**
	 * Centres the image horizontally 12 pixels below the top and fills only the strips around it,
	 * because the canvas is created with SWT.NO_BACKGROUND and paints no background of its own.
	 * For example, a 500-pixel client width and a 320-pixel image give x = 90, a left strip 90
	 * wide and a right strip starting at 410.
	 */
	protected void onPaint(Event event) {
		int width = previewer.width;

		GC gc = event.gc;
		Rectangle rect = canvas.getClientArea();
		
		int x = Math.max(0, rect.x + (rect.width - width )/2 );
		int y = 0;
		
		if(image == null){
			gc.fillRectangle(rect);
		} else {
			// top
			int titleHeight = 12;
			gc.fillRectangle(rect.x, rect.y, rect.width, titleHeight);
			int top = rect.y + titleHeight;
			// h spans the image plus the 12-pixel title band; the bottom fill starts at that
			// offset.
			int h = previewer.height + titleHeight;
			// left
			if(x > rect.x){
				gc.fillRectangle(rect.x, top, x - rect.x, h);
			}
			// right
			if(rect.width > width){
				gc.fillRectangle(x + width, top, rect.x + rect.width - x - width, h);
			}
			// bottom
			if(rect.height > h){
				int t = rect.y + h;
				gc.fillRectangle(rect.x, t, rect.width , rect.height - h);
			}
			// draw image
			gc.drawImage(image, x, y+titleHeight);
		}

		// The hint is drawn only over the default image, centred over the image width in the title
		// band; a 160-pixel text over a 320-pixel image shifts x by 80.
		if(previewer == DATA){
			String title = "Double click to change image";
			int titleWidth = gc.textExtent(title).x;
			int cx = width - titleWidth;
			if(cx > 0)
				x += cx/2;

			gc.drawText(title, x, y, true);
		}
	}

	protected void createActions() {
		// run is empty because the work needs the triggering tool item: each click builds a fresh
		// popup menu under it and disposes the previous one.
		addAction = new Action("Effects") {
			public void run() {
			}

			public void runWithEvent(Event event) {
				Widget widget = event.widget;
				if(widget instanceof ToolItem){
					ToolItem item = (ToolItem) widget;
					ToolBar parent = item.getParent();
					
					if(menu != null){
						menu.dispose();
					}
					menu = new Menu(parent);
					MenuItem miLabel;
					miLabel = new MenuItem (menu, SWT.NONE);
					miLabel.setText (HSLEffect.NAME);
					miLabel.addListener (SWT.Selection, listener);
					
					miLabel = new MenuItem (menu, SWT.NONE);
					miLabel.setText (InvertEffect.NAME);
					miLabel.addListener (SWT.Selection, listener);
					
					Rectangle rect = item.getBounds();
					Point pt = item.getParent().toDisplay(new Point(rect.x,rect.y + rect.height));
					menu.setLocation(pt.x,pt.y);
					menu.setVisible(true);
				}
			}
		};
		addAction.setToolTipText("Add effects");
		addAction.setImageDescriptor(ExtImages.DESC_ADD_ATT);
		addAction.setDisabledImageDescriptor(ExtImages.DESC_ADD_ATT_DISABLED);

		delAction = new Action("Delete"){
			public void run(){
				onDeleteEffect();
			}
		};
		delAction.setToolTipText("Delete the current selected effect");
		delAction.setImageDescriptor(ExtImages.DESC_DELETE);
		delAction.setDisabledImageDescriptor(ExtImages.DESC_DELETE_DISABLED);
		delAction.setEnabled(false);
	}
	
	/**
	 * Removes the row and both list entries at the selected index, then selects the row that moved
	 * into its place or, if the last row was removed, the one before. With three effects, deleting
	 * index 2 leaves size 2 and selects index 1; deleting the only effect gives -1 and disables
	 * delete.
	 */
	protected void onDeleteEffect() {
		int i = effectTable.getSelectionIndex();
		if(i != -1){
			TableItem item = effectTable.getItem(i);
			item.dispose();
			
			setDirty();
			
			effects.remove(i);
			enables.remove(i);
			
			if(i == effects.size()){
				i--;
			}
				
			if(i >= 0 && i < effects.size()){
				effectTable.setSelection(i);
			}else{
				delAction.setEnabled(false);
			}
			
			updateEffect(true);
		}
	}

	/**
	 * Shows properties only when the selection changes to a different effect object. The HSLBlock
	 * is created lazily on the first HSL selection, and the enclosing composite is laid out again
	 * so the new controls get space; later HSL selections reuse it through setEffect. refresh also
	 * reruns the effect pipeline.
	 */
	protected void updateEffect(boolean refresh){
		int i = effectTable.getSelectionIndex();
		if(i == -1){
			effect = null;
			if(hslBlock != null){
				hslBlock.setVisible(false);
			}
		}else{
			TableItem item = effectTable.getItem(i);
			IEffect current = (IEffect) item.getData();
			if(current != effect){
				effect = current;
				if(effect instanceof HSLEffect){
					HSLEffect hslEffect = (HSLEffect) effect;
					if(hslBlock == null){
						hslBlock = new HSLBlock(this);
						hslBlock.setEffect(hslEffect);
						hslBlock.create(effectPane).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
						
						effectPane.getParent().getParent().layout(true,true);
					}else{
						hslBlock.setEffect(hslEffect);
					}
					
					hslBlock.setVisible(true);
				}else if(hslBlock != null){
					hslBlock.setVisible(false);
				}
			}
		}
		if(refresh)
			updateEffects();
	}

	protected void updateEffects() {
		getAvailableEffects();
		updatePreviewer();
	}

	/**
	 * Two passes: count the enabled flags, then copy those effects in order. Flags TRUE, FALSE,
	 * TRUE give size 3 - 1 = 2 and the array [effect 0, effect 2]; an empty list or all-disabled
	 * flags give NO_EFFECTS.
	 */
	private IEffect[] getAvailableEffects() {
		int size = enables.size();
		if(size > 0){
			
			for(int i=0;i<enables.size();i++){
				Boolean enabled = (Boolean) enables.get(i);
				if(Boolean.FALSE == enabled){
					size--;
				}
			}
		}
		if(size > 0){
			int j=0;
			availableEffects = new IEffect[size];
			for(int i=0;i<enables.size();i++){
				Boolean enabled = (Boolean) enables.get(i);
				if(Boolean.TRUE == enabled){
					availableEffects[j++] = (IEffect) effects.get(i);
				}
			}
		}else{
			availableEffects = IEffect.NO_EFFECTS;
		}
		return availableEffects;
	}

	/**
	 * Receives an effect whose settings changed. The cached availableEffects holds the same
	 * object, so no rebuild is needed; a disabled effect marks the editor dirty without
	 * repainting.
	 */
	void valueChanged(IEffect effect) {
		int index = effects.indexOf(effect);
		if(index != -1){
			setDirty();
			
			Boolean enabled = (Boolean) enables.get(index);
			if(Boolean.TRUE == enabled)
				updatePreviewer();
		}
	}

	protected void updatePreviewer() {
		Image old = image;
		
		// Effects run on a copy so previewer keeps the original pixels for the next run.
		ImageData imageData = clone(previewer);
		int width = imageData.width;
		int height = imageData.height;
		
		if(availableEffects.length > 0){
			for(int i=0;i<availableEffects.length;i++){
				IEffect effect = availableEffects[i];
				effect.convert(imageData);
			}
		}
		
		// The new Image is created before the old one is disposed, so image is never left pointing
		// at a disposed Image.
		image = new Image(toolkit.getColors().getDisplay(), imageData);
		if(old != null){
			old.dispose();
		}
		
		if(canvas != null){
			Rectangle rect = canvas.getClientArea();
			int x = Math.max(0, rect.x + (rect.width - width )/2 );
			// Redraws only the centred image band, adding 12 pixels for the title band and 3 more
			// below it.
			canvas.redraw(x, 0, width, height + 12 + 3, false);
		}
	}
	
    /**
     * Object.clone on ImageData can leave the palette shared with the source; when it does, a new
     * palette is built so that effects changing palette colours leave the source untouched. Direct
     * palettes copy masks and shifts, and indexed palettes copy each RGB entry.
     */
    protected ImageData clone(ImageData sourceData) {
    	ImageData imageData = (ImageData)sourceData.clone();
    	if(imageData.palette != null && imageData.palette == sourceData.palette){
    		PaletteData paletteData = sourceData.palette;
    		RGB[] rgbs = paletteData.colors;
    		PaletteData newPaletteData = null;
    		if (rgbs == null) {
    			newPaletteData = new PaletteData(
    					paletteData.redMask,
    					paletteData.greenMask,
    					paletteData.blueMask);
    			newPaletteData.redShift = paletteData.redShift;
    			newPaletteData.greenShift = paletteData.greenShift;
    			newPaletteData.blueShift = paletteData.blueShift;
    		}else{
    			rgbs = new RGB[paletteData.colors.length];
    			for (int i = 0; i < rgbs.length; i++) {
    				RGB rgb = paletteData.colors[i];
    				rgbs[i] = new RGB(rgb.red, rgb.green, rgb.blue);
    			}
        		newPaletteData = new PaletteData(rgbs);
    		}
    		imageData.palette = newPaletteData;
    	}
        return imageData;
    }	

}
