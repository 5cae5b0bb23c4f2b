/*
 * Holds the two colors of a vertical gradient used to fill text.
 */
package se.cyreno.common.SystemText;

public class GradientFill {
    public Color c0;
    public Color c1;

    GradientFill(Color c0_, Color c1_) {
        c0 = c0_;
        c1 = c1_;
    }
}
