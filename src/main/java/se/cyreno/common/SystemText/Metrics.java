/*
 * Carries one text block from setupMetrics to renderToBuffer: the chosen font size, the pixel area
 * it needs and the prepared layers. setupMetrics leaves origin_x, origin_y, active and rotated at
 * their defaults, and renderToBuffer reads them to place or skip the block.
 */
package se.cyreno.common.SystemText;

import android.text.StaticLayout;

import java.util.ArrayList;

public class Metrics {
    public String text;
    public float dim_w;
    public float dim_h;
    public float origin_x;
    public float origin_y;
    public float fontSize;
    public int numLines;
    public boolean active;
    public boolean rotated;

    float offset_x;
    float offset_y;
    float shadow_offset_x;
    float shadow_offset_y;

    StaticLayout shadow_layer;
    /**
     * Drawn in list order, so the fill layer, added last, covers the stroke layers.
     */
    ArrayList<StaticLayout> layers;

    public Metrics() {
        this.dim_w = 0;
        this.dim_h = 0;
        this.origin_x = 0;
        this.origin_y = 0;
        this.fontSize  = 0;
        this.numLines = 0;
        this.active = true;
        this.rotated = false;
        this.offset_x = 0;
        this.offset_y = 0;
        this.shadow_offset_x = 0;
        this.shadow_offset_y = 0;
        this.shadow_layer = null;
        this.layers = new ArrayList<StaticLayout>();
    }
}
