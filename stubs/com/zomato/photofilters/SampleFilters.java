package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

/**
 * Stand-in for the photo-filter library's preset filters, each built from saturation and colour
 * overlay steps.
 */
public final class SampleFilters {

    private SampleFilters() {
    }

    /** Cool, softened colours with a blue lift. */
    public static Filter getStarLitFilter() {
        return of(new SaturationSubfilter(0.6f), new ColorOverlaySubfilter(60, 0.3f, 0.3f, 0.6f));
    }

    /** Strong blue cast. */
    public static Filter getBlueMessFilter() {
        return of(new ColorOverlaySubfilter(90, 0.05f, 0.25f, 0.9f), new SaturationSubfilter(1.2f));
    }

    /** Vivid, warm colours. */
    public static Filter getAweStruckVibeFilter() {
        return of(new SaturationSubfilter(1.6f), new ColorOverlaySubfilter(50, 0.7f, 0.35f, 0.1f));
    }

    /** Green-yellow cast. */
    public static Filter getLimeStutterFilter() {
        return of(new ColorOverlaySubfilter(80, 0.45f, 0.8f, 0.05f));
    }

    /** Nearly grey with a faint violet tint. */
    public static Filter getNightWhisperFilter() {
        return of(new SaturationSubfilter(0.25f), new ColorOverlaySubfilter(40, 0.25f, 0.1f, 0.4f));
    }

    private static Filter of(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }
}
