/*
 * Blur radius, offset and color of the drop shadow drawn behind text.
 */
package se.cyreno.common.SystemText;

public class Shadow {
    public float blur = 1;
    public float offset_x = 1;
    public float offset_y = 1;
    public Color color;
    
    public Shadow(float blur, float offs_x, float offs_y, Color color) {
        this.blur = blur;
        this.offset_x = offs_x;
        this.offset_y = offs_y;
        this.color = color;
    }
}
