package se.cyreno.common.SystemText;

/**
 * An RGBA colour with 0..1 float components, as the engine hands it over.
 */
public class Color {
    public float r;
    public float g;
    public float b;
    public float a;

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * The packed ARGB colour; components are truncated, so 0.5 becomes 127.
     */
    public int argb() {
        return android.graphics.Color.argb((int)(a * 255), (int)(r * 255), (int)(g * 255), (int)(b * 255));
    }
}
