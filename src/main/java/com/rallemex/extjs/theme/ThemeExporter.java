/*
 * Writes a new theme from an Ext folder: each .gif and .png under path/images/default is run
 * through an ImageConverter with the set effects into path/images/<name>, keeping subfolders. Then
 * css/ext-all.css, if present, is rewritten by a CSSParser into a theme stylesheet, given the set
 * of image paths written. The setters must supply name and path before run. In full mode, excluded
 * images and those for which convert returns false are copied unchanged, and the stylesheet is
 * named ext-all-<name>.css instead of xtheme-<name>.css.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.effects.IEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ThemeExporter 
{
	private String name;
	private String path;
	private boolean full;
	/**
	 * Relative '/' paths of every image written; it is never cleared, so a second run adds to the
	 * first.
	 */
	private Set images;
	private Set excludes;
	private ImageConverter imgConv;
	private IEffect[] effects;
	
	public ThemeExporter()
	{
		images = new HashSet();
		
		excludes = Collections.EMPTY_SET;
		
		effects = IEffect.NO_EFFECTS;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public void setFull(boolean full)
	{
		this.full = full;
	}
	
	/**
	 * Kept as a HashSet so that each image's lookup in process is a set test.
	 */
	public void setExcludes(Collection excludes)
	{
		if(excludes == null || excludes.isEmpty())
		{
			this.excludes = Collections.EMPTY_SET;
		}
		else
		{
			this.excludes = new HashSet(excludes);
		}
	}
	
	public void setEffects(IEffect[] effects)
	{
		if(effects == null)
		{
			this.effects = IEffect.NO_EFFECTS;
		}
		else
		{
			this.effects = effects;
		}
	}
	
	/**
	 * Does nothing when images/default is missing; the stylesheet step is skipped when
	 * css/ext-all.css is not there.
	 */
	public void run() throws IOException
	{	
		File dir = new File(path, "images");
		
		File src = new File(dir, "default");
		
		File dest = new File(dir, name);
		
		if(src.exists() && src.isDirectory())
		{
			imgConv = new ImageConverter();
			imgConv.setEffects(effects);
			
			process(src, dest, null);
			
			dir = new File(path, "css");
			
			if(dir.exists() && dir.isDirectory())
			{
				File srcCss = new File(dir, "ext-all.css");
				
				if(srcCss.exists() && srcCss.isFile())
				{
					File destCss;
					
					if(full)
					{
						destCss = new File(dir, "ext-all-" + name + ".css");
					}
					else
					{
						destCss = new File(dir, "xtheme-" + name + ".css");
					}
					
					CSSParser parser = new CSSParser();
					
					parser.setFull(full);
					parser.setImages(images);
					parser.setThemeName(name);
					parser.setEffects(effects);
					
					parser.parse(srcCss.getAbsolutePath(), destCss.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * path is the '/'-separated path of src relative to images/default, null at the top, in the
	 * same form as the excludes. dest is created only once an image is found in src, so folders
	 * without images are not made.
	 */
	protected void process(File src, File dest, String path) throws IOException
	{	
		File[] files = src.listFiles();
		
		if(files == null)
			return;
		
		// the destination folder is created with the first image found
		boolean dirty = true;
		
		String name;
		
		for(int i = 0; i < files.length; i++) 
		{
			File file = files[i];
			
			name = file.getName();
			
			if (file.isDirectory()) 
			{
				String child;
				
				if(path == null)
				{
					child = name;
				}
				else
				{
					child = path + '/' + name;
				}
				
				process(file, new File(dest, name), child);
			}
			else
			{
				int pos = name.lastIndexOf('.');
				
				if(pos > 0)
				{
					String ext = name.substring(pos + 1);
					
					boolean gif = "gif".equals(ext);
					
					if(gif || "png".equals(ext))
					{
						String s = name;
						
						if(path != null)
						{
							s = path + '/' + name;
						}
						
						if(dirty)
						{
							dirty = false;
							
							if(!dest.exists())
								dest.mkdirs();
						}
						
						// Excluded images are left out of the theme, unless full mode copies them
						// as they are.
						if(excludes.contains(s))
						{
							if(full)
							{
								copy(file, new File(dest, name));
								
								images.add(s);
							}
						}
						else 
						{
							if(imgConv.convert(file, new File(dest, name), gif))
							{
								images.add(s);
							}
							else if(full)
							{
								copy(file, new File(dest, name));
								
								images.add(s);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Streams the file through an 8 KB buffer and closes the output before the input.
	 */
	protected void copy(File src, File dest) throws IOException
	{	
		InputStream input = null;
		
		OutputStream output = null;
		
		byte[] buffer = new byte[8192];
		
		try
		{
			input = new FileInputStream(src);
			
			output = new FileOutputStream(dest);
			
			int bytesRead;
			
			while ((bytesRead = input.read(buffer)) != -1)
			{
				if (bytesRead > 0)
				{
					output.write(buffer, 0, bytesRead);
				}
			}
		}
		finally
		{
			if(output != null)
				output.close();
			
			if(input != null)
				input.close();
		}
	}
	
}
