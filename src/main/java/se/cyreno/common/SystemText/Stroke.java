/*
 * Width and color of one outline layer drawn around text.
 */
package se.cyreno.common.SystemText;

public class Stroke {
    public float width;
    public Color color;
    
    public Stroke(float w, Color c) {
        this.width = w;
        this.color = c;
    }
}
