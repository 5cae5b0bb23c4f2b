/*
 * Describes one styled font (size, kerning, a solid color or a two-color gradient fill, an
 * optional shadow, stroke outlines, offsets and scaling) and hands out SystemTextFontSpan objects
 * that read these fields live. Every span it creates is kept in a list, so setDrawMode and
 * setLayoutHeight reach all of them at once between drawing passes. The typeface starts as null
 * and is copied into each span when createSpan runs, so it must be assigned before spans are
 * created.
 */
package se.cyreno.common.SystemText;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class SystemTextFont
{
	public String fontName;
	public String fileName;
	public float size;
	public float originalSize;
	public float kerning;
	public Color color;
	public Typeface typeface;
	public Shadow shadow;
	public GradientFill fill;
	public Stroke[] strokes;
	public float offset_x;
	public float offset_y;
	public float arcRadius;
	public float fontScale; // Font size scale

	private List<SystemTextFontSpan> spans = new ArrayList<>();

	SystemTextFont(String fontName, String fileName, float size, float kerning, Color color, Shadow shadow, GradientFill fill, Stroke[] strokes, float offset_x, float offset_y, float arcRadius, float fontScale)
	{
		this.fontName = fontName;
		this.fileName = fileName;
		this.size = size;
		// originalSize keeps the size given at construction, so it survives later changes to size.
		this.originalSize = size;
		this.kerning = kerning;
		this.color = color;
		this.shadow = shadow;
		this.fill = fill;
		this.strokes = strokes;
		this.offset_x = offset_x;
		this.offset_y = offset_y;
		this.arcRadius = arcRadius;
		this.fontScale = fontScale;
		this.typeface = null;
	}

	SystemTextFontSpan createSpan(int scale)
	{
		SystemTextFontSpan span = new SystemTextFontSpan(this, this.typeface, scale);
		spans.add(span);
		return span;
	}

	void setDrawMode(int drawMode)
	{
		for (SystemTextFontSpan span : spans)
		{
			span.drawMode = drawMode;
		}
	}

	void setLayoutHeight(float layoutHeight)
	{
		for (SystemTextFontSpan span : spans)
		{
			span.setLayoutHeight(layoutHeight);
		}
	}

	float getShadowOffsetX()
	{
		if (shadow == null) return 0.0f;
		return shadow.offset_x;
	}
	float getShadowOffsetY()
	{
		if (shadow == null) return 0.0f;
		return shadow.offset_y;
	}
	/**
	 * Returns 0 when there are no strokes or every width is 0 or below; for example, widths 2, 5
	 * and 3 give 5.
	 */
	float getMaxStrokeWidth()
	{
		if (strokes == null) return 0.0f;
		float width = 0.0f;
		for (Stroke s : strokes)
		{
			if (s.width > width) width = s.width;
		}
		return width;
	}
}
