/*
 * Edits one HSLEffect with a color picker, a Colorize check box and three scale-plus-text rows for
 * hue, saturation and lightness. One listener routes widget events to handlers. Those handlers
 * write into the shared HSLEffect and report it to EffectBlock.valueChanged. Colorize mode uses
 * absolute ranges, while the other mode uses signed offsets. Switching modes swaps the effect's
 * values with the ones held in the hue, saturation and lightness fields, so each mode keeps its
 * own values. Each Range stores the minimum of its row because an SWT Scale starts at zero.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.effects.HSL;
import com.rallemex.extjs.effects.HSLEffect;
import com.rallemex.extjs.effects.IEffect;
import com.rallemex.extjs.widgets.ExtTheme;
import com.rallemex.widget.ColorPicker;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class HSLBlock
{
	/**
	 * Values kept for the mode not currently shown; update(true) swaps them with the effect's
	 * values. setEffect resets them to 0/0/0 when colorize is on and to 180/50/0 otherwise.
	 */
	private int hue, saturation, lightness;

	private EffectBlock effectBlock;
	private Composite container;
	private HSLEffect hsl;
	/**
	 * changed marks text edited since the last apply, which onFocusOut then consumes; update is
	 * false while a mouse button is held on a scale, so drag steps do not notify effectBlock.
	 */
	private boolean changed, update = true;
	private Button colorizeButton;
	private ColorPicker picker;

	/**
	 * Filled by createScale in call order: index 0 hue, 1 saturation, 2 lightness, matching the
	 * cases in updateValue.
	 */
	private Range[] ranges = new Range[3];

	/**
	 * The scale runs from 0 to max - min and holds value - min; e.g. hue -180..180 gives a scale
	 * of 0..360, and a value of 30 is selection 210.
	 */
	private static class Range {
		public Scale scale;
		public Text text;
		public int min, max;
	}
	
	public HSLBlock(EffectBlock block) {
		this.effectBlock = block;
		hsl = new HSLEffect();
	}

	/**
	 * Non-HSLEffect effects are ignored. The given instance is adopted, so later edits change that
	 * effect object itself. When the controls already exist, the ranges are refreshed without
	 * swapping values.
	 */
	public void setEffect(IEffect e)
	{
		if (e instanceof HSLEffect) {
			if ((this.hsl = (HSLEffect) e).isColorize()) {
				this.hue = 0;
				this.saturation = 0;
			}
			else {
				this.hue = 180;
				this.saturation = 50;
			}
			this.lightness = 0;

			if (this.colorizeButton != null) {
				this.colorizeButton.setSelection(hsl.isColorize());
				update(false);
			}
		}
	}

	public void setVisible(boolean visible) {
		if (container != null) {
			container.setVisible(visible);
		}
	}

	public Composite create(Composite parent)
	{
		FormToolkit toolkit = effectBlock.toolkit;
		container = toolkit.createComposite(parent);

		// The font metrics size each text field to about four characters wide; the GC is only
		// needed for this and is disposed at once.
		GC gc = new GC(container);
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		int numCols = 4;
		int widthHint = Dialog.convertWidthInCharsToPixels(fontMetrics, numCols);

		// Three columns: the first row is the picker plus the check box spanning two cells, and
		// each scale row is label, scale, text.
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);

		// Color
		picker = new ColorPicker(container, SWT.FLAT);
		GridData data = new GridData();
		picker.setLayoutData(data);
		toolkit.adapt(picker, false, false);

		colorizeButton = toolkit.createButton(container, "Colorize", SWT.CHECK);
		if (hsl.isColorize()) {
			colorizeButton.setSelection(true);
		}
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.horizontalSpan = 2;
		colorizeButton.setLayoutData(data);

		// Sliders
		createScale(container, "Hue:", widthHint);
		createScale(container, "Saturation:", widthHint);
		createScale(container, "Lightness:", widthHint);

		Listener listener = new Listener() {
			public void handleEvent(Event event)
			{
				switch (event.type) {
				case SWT.Modify:
					onModify(event);
					break;
				case SWT.Verify:
					onVerify(event);
					break;
				case SWT.FocusOut:
					onFocusOut(event);
					break;
				case SWT.MouseDown:
				case SWT.MouseUp:
					onMouse(event);
					break;
				case SWT.Selection:
					onValueChanged(event);
					break;
				}
			}
		};

		// Ranges are filled before any listener is attached, so these setText calls do not reach
		// onModify.
		update(false);

		picker.addListener(SWT.Modify, listener);
		colorizeButton.addListener(SWT.Selection, listener);

		for (int i = 0; i < ranges.length; i++) {
			Range r = ranges[i];

			r.scale.addListener(SWT.Selection, listener);
			r.scale.addListener(SWT.MouseDown, listener);
			r.scale.addListener(SWT.MouseUp, listener);

			r.text.addListener(SWT.Verify, listener);
			r.text.addListener(SWT.Modify, listener);
			r.text.addListener(SWT.FocusOut, listener);
		}

		return container;
	}

	/**
	 * Applies typed text when leaving a field that was modified. Non-numeric text such as a lone
	 * "-" is not applied, but changed is still cleared. Values are clamped to the range: typing
	 * 250 for saturation in -100..100 stores 100 and sets the scale to selection 200.
	 */
	protected void onFocusOut(Event event)
	{
		if (changed) {
			int index = getRange(event.widget);
			Range range = ranges[index];
			int value;
			try {
				value = Integer.parseInt(range.text.getText());
			}
			catch (NumberFormatException e) {
				value = Integer.MIN_VALUE;
			}
			
			if (value != Integer.MIN_VALUE) {
				if (value < range.min) {
					value = range.min;
				} else if (value > range.max) {
					value = range.max;
				}
				updateValue(index, value);
				range.text.setText(String.valueOf(value));

				value -= range.min;
				range.scale.setSelection(value);

				effectBlock.valueChanged(hsl);
			}
			changed = false;
		}
	}

	protected void updateValue(int index, int value)
	{
		switch (index) {
		case 0:
			hsl.setHue(value);
			break;
		case 1:
			hsl.setSaturation(value);
			break;
		case 2:
			hsl.setLightness(value);
			break;
		}
	}

	protected void onMouse(Event event)
	{
		// MouseDown clears update, so Selection events during a drag update the text and effect
		// silently; MouseUp sets it again and notifies once.
		update = SWT.MouseUp == event.type;
		if (update) {
			effectBlock.valueChanged(hsl);
		}
	}

	/**
	 * Every Modify sets changed, including those caused by setText in updateRange, so a later
	 * focus-out re-reads the field; picker changes are applied immediately.
	 */
	protected void onModify(Event event)
	{
		changed = true;

		if (event.widget == picker) {
			onColorChanged();
			return;
		}
	}

	/**
	 * updateRange is called here with min and max both 0, which keeps each row's bounds and only
	 * moves the selection and text.
	 */
	protected void onColorChanged()
	{
		RGB rgb = picker.getRGB();
		HSL c = new HSL(rgb);

		// Colorize takes absolute values: the hue is used as is, and saturation and lightness
		// fractions are multiplied by 100, e.g. 0.5 becomes 50.
		if (hsl.isColorize()) {
			this.hsl.setHue((int) c.getHue());
			updateRange(0, 0, 0, this.hsl.getHue());

			this.hsl.setSaturation((int) (c.getSaturation() * 100));
			updateRange(1, 0, 0, this.hsl.getSaturation());

			this.hsl.setLightness((int) (c.getLightness() * 100));
			updateRange(2, 0, 0, this.hsl.getLightness());

			effectBlock.valueChanged(hsl);
		}
		else {
			// relative adjustment: hue offset from the theme hue (214), saturation offset from full
			int offH = ((int) c.getHue()) - ExtTheme.HUB;
			// A raw offset below -180 is shifted by 360 to fit the -180..180 scale, e.g. -194
			// becomes 166.
			if (offH < -180) {
				offH += 360;
			}
			this.hsl.setHue(offH);
			updateRange(0, 0, 0, this.hsl.getHue());

			// Saturation is stored as an offset from full saturation: 1.0 gives 0 and 0.4 gives
			// -60. Lightness stays absolute in both modes.
			int offS = (int) ((c.getSaturation() - 1) * 100);
			this.hsl.setSaturation(offS);
			updateRange(1, 0, 0, this.hsl.getSaturation());

			this.hsl.setLightness((int) (c.getLightness() * 100));
			updateRange(2, 0, 0, this.hsl.getLightness());

			effectBlock.valueChanged(hsl);
		}
	}

	/**
	 * The check box switches the mode, swaps the saved values through update(true) and always
	 * notifies. A scale's value is its selection plus min, e.g. selection 210 on hue -180..180
	 * gives 30.
	 */
	protected void onValueChanged(Event event)
	{
		Widget widget = event.widget;
		if (widget instanceof Button) {
			boolean colorize = ((Button) widget).getSelection();
			this.hsl.setColorize(colorize);
			update(true);
			effectBlock.valueChanged(hsl);
		}
		else {
			int index = getRange(widget);
			Range range = ranges[index];
			int value = range.scale.getSelection() + range.min;
			updateValue(index, value);

			range.text.setText(String.valueOf(value));
			// The setText above fired Modify and set changed; clearing it keeps the next focus-out
			// from re-applying the same value.
			changed = false;
			// A drag is reported on MouseUp; a move by the keyboard has no mouse events.
			if (update) {
				effectBlock.valueChanged(hsl);
			}
		}
	}

	protected int getRange(Widget widget)
	{
		for (int i = 0; i < ranges.length; i++) {
			Range r = ranges[i];
			if (r.scale == widget || r.text == widget) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rejects keystrokes that would not leave an integer. A zero character, as from programmatic
	 * setText, is let through unchecked.
	 */
	protected void onVerify(Event event)
	{
		char ch = event.character;
		event.doit = false;

		if (ch == 0) {
			event.doit = true;
		}
		else if (ch == SWT.DEL || ch == SWT.BS) {
			// Deleting all of the text replaces it with "0", so the field is never left empty by a
			// delete.
			if (event.start == 0) {
				Text text = (Text) event.widget;
				if (event.end == text.getCharCount()) {
					event.text = "0";
				}
			}
			event.doit = true;
		}
		else if (((ch >= '0') && (ch <= '9')) || (ch == '-') || (ch == '+')) {
			Text text = (Text) event.widget;
			StringBuffer buffer = new StringBuffer(text.getText());
			if (event.end > event.start) {
				buffer.delete(event.start, event.end);
			}
			buffer.insert(event.start, ch);

			if ((ch != '-' && ch != '+') || buffer.length() != 1) {
				int val = Integer.MIN_VALUE;
				try {
					val = Integer.parseInt(buffer.toString());
				}
				catch (NumberFormatException e) {
				}
				if (val != Integer.MIN_VALUE) {
					event.doit = true;
				}
			}
			else {
				event.doit = true;
			}
		}
	}

	/**
	 * Takes the first empty slot of ranges, so call order decides the index; at most three calls
	 * fit the array.
	 */
	protected void createScale(Composite parent, String label, int widthHint)
	{
		int i;
		for (i = 0; i < ranges.length; i++) {
			if (ranges[i] == null) {
				break;
			}
		}

		Range range;
		ranges[i] = range = new Range();

		FormToolkit toolkit = effectBlock.toolkit;
		toolkit.createLabel(parent, label);
		Scale s = range.scale = new Scale(parent, SWT.HORIZONTAL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		s.setLayoutData(data);
		s.setBackground(toolkit.getColors().getBackground());

		if ("win32".equals(SWT.getPlatform())) {
			// draw the scale without tick marks
			int bits = OS.GetWindowLong(s.handle, OS.GWL_STYLE);
			bits &= ~OS.TBS_BOTH;
			bits |= 0x10;
			OS.SetWindowLong(s.handle, OS.GWL_STYLE, bits);
		}

		// Each field starts at "0", right-aligned, with the width hint computed in create.
		Text t = range.text = toolkit.createText(parent, "0",
				SWT.RIGHT);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = widthHint;
		t.setLayoutData(data);
	}

	/**
	 * With changed true this is a mode switch: the effect's current values are saved, the stored
	 * fields are applied, then the saved values go into the fields. E.g. turning colorize on after
	 * setEffect on a non-colorize effect applies 180/50/0, and the hue scale becomes 0..360 with
	 * selection 180.
	 */
	protected void update(boolean changed)
	{
		int hue = hsl.getHue(), saturation = hsl.getSaturation(), lightness = hsl
				.getLightness();

		if (changed) {
			hsl.setHue(this.hue);
			hsl.setSaturation(this.saturation);
			hsl.setLightness(this.lightness);
		}

		if (hsl.isColorize()) {
			updateRange(0, 0, 360, hsl.getHue());
			updateRange(1, 0, 100, hsl.getSaturation());
			updateRange(2, -100, 100, hsl.getLightness());
		}
		else {
			updateRange(0, -180, 180, hsl.getHue());
			updateRange(1, -100, 100, hsl.getSaturation());
			updateRange(2, -100, 100, hsl.getLightness());
		}

		if (changed) {
			this.hue = hue;
			this.saturation = saturation;
			this.lightness = lightness;
		}
	}

	/**
	 * Bounds change only when min differs from max; the value is written to the scale and the text
	 * as given.
	 */
	protected void updateRange(int i, int min, int max, int value)
	{
		if (ranges == null) {
			return;
		}
		Range range = ranges[i];
		Scale s = range.scale;

		if (min != max) {
			range.min = min;
			range.max = max;
			s.setMaximum(max - min);
		}

		s.setSelection(value - range.min);
		range.text.setText(String.valueOf(value));
	}
}
