/*
 * Applies the configured effects to the first frame of an image file and writes the result to a
 * target file, as GIF when ext is true and PNG otherwise. Direct-palette images are copied pixel
 * by pixel into an ARGB BufferedImage and written with ImageIO, and other images are saved through
 * the SWT ImageLoader. The result is true only if some effect reported a change and the write
 * succeeded. setEffect or setEffects must be called before convert.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.effects.IEffect;
import com.rallemex.util.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class ImageConverter
{
	/**
	 * Applied in array order by convert; one of the setters must have set the array before convert
	 * is called.
	 */
	private IEffect[] effects;

	public void setEffect(IEffect effect)
	{
		effects = new IEffect[] { effect };
	}

	public void setEffects(IEffect[] effects)
	{
		this.effects = effects;
	}

	/**
	 * Converts 1-bit images by saving them as PNG into memory and reloading through the same
	 * loader, and keeps the reloaded frame only when exactly one comes back. Any failure is
	 * debug-logged and the original data is returned.
	 */
	protected ImageData check(ImageLoader loader, ImageData data)
	{
		if (data.depth == 1) {
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.bytesPerLine
						* data.height);
				loader.save(buffer, SWT.IMAGE_PNG);
				ImageData[] datas = loader
						.load(new ByteArrayInputStream(buffer.toByteArray()));
				if (datas != null) {
					if (datas.length == 1) {
						data = datas[0];
					}
				}
			}
			catch (Throwable e) {
				Debug.debug(e);
			}
		}
		return data;
	}

	public boolean convert(File source, File target, boolean ext)
			throws IOException
	{
		return convert(source.getAbsolutePath(), target.getAbsolutePath(), ext);
	}

	public boolean convert(String source, String target, boolean ext)
			throws IOException
	{
		ImageData data;

		boolean converted = false;
		ImageLoader loader = new ImageLoader();
		ImageData[] datas = loader.load(source);

		if (datas != null && datas.length > 0) {
			data = datas[0];
			if (ext) {
				data = check(loader, data);
			}
			// Every effect runs even after an earlier one reports a change; a single change makes
			// converted true.
			for (int i = 0; i < effects.length; i++) {
				if (effects[i].convert(data)) {
					converted = true;
				}
			}
		}
		if (converted) {
			// direct-palette images are written through ImageIO with alpha, as GIF for ext; SWT
			// on GTK loads every GIF this way and cannot write it back itself
			if ((data = datas[0]).palette.isDirect) {
				PaletteData palette = data.palette;
				BufferedImage image = new BufferedImage(data.width,
						data.height, BufferedImage.TYPE_INT_ARGB);
				for (int x = 0; x < data.width; x++) {
					for (int y = 0; y < data.height; y++) {
						// Each pixel is packed as alpha << 24 | red << 16 | green << 8 | blue,
						// e.g. opaque pure red is 0xFFFF0000.
						int pixel = data.getPixel(x, y);
						int alpha = data.getAlpha(x, y);
						RGB rgb = palette.getRGB(pixel);
						image.setRGB(x, y, alpha << 24 | rgb.red << 16
								| rgb.green << 8 | rgb.blue);
					}
				}

				OutputStream out = null;
				try {
					out = new FileOutputStream(target);
					// ImageIO.write returns false when no writer handles the format, and that
					// becomes the result.
					converted = ImageIO.write(image, ext ? "gif" : "png", out);
				}
				finally {
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException ignored) {
						}
					}
				}

				return converted;
			}

			// A save failure is debug-logged and reported as false, since the target was not written.
			try {
				loader.save(target, ext ? SWT.IMAGE_GIF : SWT.IMAGE_PNG);
			}
			catch (Throwable e) {
				Debug.debug(e);
				converted = false;
			}
		}

		return converted;
	}
}
