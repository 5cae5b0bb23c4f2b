/*
 * Carries only the color to use for strike-through styling of text.
 */
package se.cyreno.common.SystemText;

public class StrikeThrough
{
	public Color color;
}
