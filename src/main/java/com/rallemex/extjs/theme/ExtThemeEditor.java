/*
 * Edits a theme XML document through a form with a Resources part and an Effects part, and can
 * export the theme. init connects a document provider to the editor input. createPartControl then
 * builds the form, and getDocument parses the provider's text once and caches the DOM. If the text
 * is empty, it parses the bundled config/ext.theme instead, and if nothing parses it creates an
 * empty theme. ResourceBlock and EffectBlock both work on that shared DOM. doSave rebuilds fresh
 * XML from the blocks' commit calls and writes it back through the provider, and dispose
 * disconnects the provider and frees the widgets.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.internal.ExtPlugin;
import com.rallemex.extjs.properties.ExtPropertySheetPage;
import com.rallemex.ui.part.PartAdapter;
import com.rallemex.ui.part.PartForm;
import com.rallemex.ui.util.Compatibility;
import com.rallemex.util.Debug;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ExtThemeEditor extends EditorPart
{
	/**
	 * Output properties given to the Transformer in flushModel: XML output method, indentation on,
	 * UTF-8 encoding.
	 */
	private static final String V_METHOD = "xml"; //$NON-NLS-1$
	private static final String V_INDENT = "yes"; //$NON-NLS-1$
	private static final String V_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Attribute names used in the theme XML; the package-private constants are shared with other
	 * classes in this package.
	 */
	static final String A_full = "full"; //$NON-NLS-1$ 
	static final String A_name = "name";//$NON-NLS-1$ 
	static final String A_path = "path";//$NON-NLS-1$ 
	static final String A_image = "image";//$NON-NLS-1$ 

	static final String A_hue = "hue";//$NON-NLS-1$ 
	static final String A_saturation = "saturation";//$NON-NLS-1$ 
	static final String A_lightness = "lightness";//$NON-NLS-1$
	static final String A_colorize = "colorize";//$NON-NLS-1$ 
	static final String A_enabled = "enabled";//$NON-NLS-1$ 

	/**
	 * Element names; T_theme is the root element that both getDocument and flushModel create.
	 */
	static final String T_theme = "theme";//$NON-NLS-1$ 
	static final String T_exclude = "exclude";//$NON-NLS-1$ 
	static final String T_effect = "effect";//$NON-NLS-1$ 

	private FormToolkit toolkit;
	private ScrolledForm sform;
	private ManagedForm mform;
	private ResourceBlock resBlock;
	private EffectBlock effectBlock;

	/**
	 * Dirty state returned by isDirty; it is changed only through setDirty, so PROP_DIRTY fires
	 * once per transition.
	 */
	private boolean changed;
	private IDocumentProvider fDocumentProvider;
	/**
	 * DOM cached by getDocument on first call; flushModel builds its own local DOM and leaves this
	 * one as first loaded.
	 */
	private Document dom;

	@Override
	public void createPartControl(Composite parent)
	{
		// The toolkit must exist before createContent runs, because both blocks receive it there;
		// it is disposed last in dispose.
		toolkit = new FormToolkit(parent.getDisplay());

		sform = toolkit.createScrolledForm(parent);
		Compatibility.decorateFormHeading(toolkit, sform.getForm());
		sform.setText("Ext Theme");
		mform = new ManagedForm(toolkit, sform);

		Composite body = sform.getBody();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		body.setLayout(layout);

		// When getDocument yields no root element, createContent returns early and the body stays
		// empty.
		createContent(body);
	}

	@Override
	public void setFocus()
	{
	}

	/**
	 * The Properties view shows the editor's own property sheet page.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		// A new page is created on each request rather than cached.
		if (adapter == IPropertySheetPage.class) {
			return adapter.cast(new ExtPropertySheetPage());
		}
		return super.getAdapter(adapter);
	}

	public void dispose()
	{
		// Disconnects the connection made in init; clearing the reference keeps a second dispose
		// call from disconnecting again.
		if (fDocumentProvider != null) {
			IEditorInput input = getEditorInput();
			if (input != null) {
				fDocumentProvider.disconnect(input);
			}
			fDocumentProvider = null;
		}
		super.dispose();

		// The blocks and the managed form are disposed before the toolkit whose widgets they use.
		if (resBlock != null) {
			resBlock.dispose();
			resBlock = null;
		}

		if (effectBlock != null) {
			effectBlock.dispose();
			effectBlock = null;
		}

		if (mform != null) {
			mform.dispose();
			mform = null;
		}

		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
	}

	/**
	 * Both blocks are given the same cached DOM instance, so they read their initial state from
	 * one document.
	 */
	protected void createContent(Composite parent)
	{
		Document doc = getDocument();
		if (doc == null || doc.getDocumentElement() == null) {
			return;
		}

		PartForm form = new PartForm(parent);
		form.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.GRAB_VERTICAL));

		resBlock = new ResourceBlock(this, toolkit);
		resBlock.setDocument(doc);
		Composite rContainer = resBlock.create(form);
		PartAdapter pa = new PartAdapter(rContainer, "Resources", null);
		form.addPart(pa, 0);

		effectBlock = new EffectBlock(this, toolkit);
		effectBlock.setDocument(doc);
		Composite eContainer = effectBlock.create(form);
		form.addPart(new PartAdapter(eContainer, "Effects", null), pa, 5);

		form.showPart(pa);
	}

	/**
	 * Copies the current resource and effect settings from the blocks into a ThemeExporter and
	 * runs it synchronously under a wait cursor; createContent must have created both blocks
	 * first.
	 */
	public void doExport()
	{
		ThemeExporter exporter = new ThemeExporter();

		// resource
		exporter.setName(resBlock.getName());
		exporter.setPath(resBlock.getPath());
		exporter.setFull(resBlock.isFull());

		exporter.setExcludes(resBlock.getExcludes());

		// effect
		exporter.setEffects(effectBlock.getEffects());

		Shell shell = sform.getShell();
		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

		// An IOException is logged and shown in an error dialog; the finally block restores the
		// default cursor on success or failure.
		try {
			exporter.run();
		}
		catch (IOException e) {
			Status status = new Status(IStatus.ERROR, ExtPlugin.PLUGIN_ID,
					IStatus.ERROR, e.getMessage(), e);
			ExtPlugin.log(status);
			ErrorDialog.openError(
					shell,
					null,
					null,
					status);
			return;
		}
		finally {
			shell.setCursor(null);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException
	{
		setSite(site);
		setInput(input);

		// With no registered provider, getDocument later falls back to an empty theme and doSave
		// does nothing.
		fDocumentProvider = DocumentProviderRegistry.getDefault()
				.getDocumentProvider(input);
		if (fDocumentProvider != null) {
			try {
				fDocumentProvider.connect(input);
			}
			catch (CoreException exception) {
				IStatus status = exception.getStatus();

				// A status that already carries an exception is passed on as is; otherwise a copy
				// is made with the CoreException as its cause, so its stack trace reaches the
				// PartInitException.
				if (status.getException() != null) {
					throw new PartInitException(status);
				}
				else {
					throw new PartInitException(new Status(
							status.getSeverity(), status.getPlugin(),
							status.getCode(), status.getMessage(), exception));
				}
			}
		}
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}

	@Override
	public boolean isDirty()
	{
		return changed;
	}

	/**
	 * Null text clears the form heading message; any other text is shown with error severity.
	 */
	public void setMessage(String text)
	{
		sform.setMessage(text, text == null ? IMessageProvider.NONE
				: IMessageProvider.ERROR);
	}

	/**
	 * Fires only on a real transition, e.g. setDirty(false) while already clean returns without an
	 * event.
	 */
	protected void setDirty(boolean dirty)
	{
		if (changed == dirty) {
			return;
		}
		this.changed = dirty;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSave(IProgressMonitor monitor)
	{
		if (fDocumentProvider == null) {
			return;
		}
		IEditorInput input = getEditorInput();

		try {
			IDocument doc = fDocumentProvider.getDocument(input);
			// aboutToChange here and changed in the finally block bracket the rewrite even when
			// flushModel or saveDocument throws; setDirty(false) is reached only after
			// saveDocument returns, so a failed save leaves the editor dirty.
			fDocumentProvider.aboutToChange(input);
			flushModel(doc);
			fDocumentProvider.saveDocument(monitor, input, doc, true);
			setDirty(false);
		}
		catch (CoreException e) {
			ExtPlugin.log(e.getStatus());
		}
		catch (TransformerFactoryConfigurationError e) {
			ExtPlugin.log(e);
		}
		catch (TransformerException e) {
			ExtPlugin.log(e);
		}
		catch (ParserConfigurationException e) {
			ExtPlugin.log(e);
		}
		catch (FactoryConfigurationError e) {
			ExtPlugin.log(e);
		}
		finally {
			fDocumentProvider.changed(input);
		}
	}

	/**
	 * Serializes the editor state to text: a new DOM gets a theme root, each block appends its own
	 * content in commit, and the transformed result replaces the IDocument text; resources are
	 * committed before effects, which fixes their element order.
	 */
	protected void flushModel(IDocument doc)
			throws TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException, FactoryConfigurationError
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document dom = db.newDocument();
		if (dom != null) {
			Element root;

			if ((root = dom.createElement(T_theme)) != null) {
				dom.appendChild(root);

				resBlock.commit(root);
				effectBlock.commit(root);

				CharArrayWriter writer = new CharArrayWriter();
				Transformer t = TransformerFactory.newInstance()
						.newTransformer();

				t.setOutputProperty(OutputKeys.METHOD, V_METHOD);
				t.setOutputProperty(OutputKeys.INDENT, V_INDENT);
				t.setOutputProperty(OutputKeys.ENCODING, V_ENCODING);
				t.transform(new DOMSource(dom), new StreamResult(writer));

				// Replaces the whole document text; the cached dom field is not refreshed from it.
				doc.set(writer.toString());
			}
		}
	}

	@Override
	public void doSaveAs()
	{
	}

	/**
	 * Parses at most once and caches the result in dom; later calls return the cached DOM even if
	 * the document text has changed.
	 */
	protected Document getDocument()
	{
		if (dom == null) {
			if (fDocumentProvider != null) {
				IEditorInput input = getEditorInput();
				if (input != null) {
					IDocument doc = fDocumentProvider.getDocument(input);
					if (doc != null) {
						InputStream inputStream = null;
						InputSource source = null;
						try {
							// An empty document is seeded from config/ext.theme in this plugin's
							// bundle; if that entry is not found, source stays null and no parse
							// happens.
							if (doc.getLength() == 0) {
								Bundle bundle = ExtPlugin.getDefault()
										.getBundle();
								URL url = FileLocator.find(
										bundle,
										Path.fromPortableString("config/ext.theme"), null); //$NON-NLS-1$
								if (url != null) {
									inputStream = url.openStream();
									source = new InputSource(inputStream);
								}
							}
							else {
								// Non-empty documents are parsed from their current text through a
								// StringReader.
								source = new InputSource(new StringReader(
										doc.get()));
							}
							if (source != null) {
								DocumentBuilderFactory factory = DocumentBuilderFactory
										.newInstance();
								factory.setValidating(false);
								// do not resolve external entities
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
								factory.setExpandEntityReferences(false);

								DocumentBuilder parser = factory
										.newDocumentBuilder();
								dom = parser.parse(source);
							}
						}
						catch (ParserConfigurationException e) {
						}
						catch (SAXException e) {
							ExtPlugin.log(e);
						}
						catch (IOException e) {
							ExtPlugin.log(e);
						}
						finally {
							// Only the bundle stream is closed here; the StringReader path opens
							// no stream that needs closing.
							if (inputStream != null) {
								try {
									inputStream.close();
								}
								catch (IOException e) {
									Debug.warn(e);
								}
							}
						}
					}
				}
			}
			// When nothing was parsed, an empty DOM is built instead, so callers get a non-null
			// result unless even the builder fails.
			if (dom == null) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();

					dom = db.newDocument();
				}
				catch (FactoryConfigurationError e) {
				}
				catch (ParserConfigurationException e) {
				}
			}
			if (dom != null) {
				Element root;
				// A DOM without a root element, including the freshly built empty one, gets an
				// empty theme root, so createContent's root check passes.
				if (dom.getDocumentElement() == null) {
					if ((root = dom.createElement(T_theme)) != null) {
						dom.appendChild(root);
					}
				}
			}
		}
		return dom;
	}
}
