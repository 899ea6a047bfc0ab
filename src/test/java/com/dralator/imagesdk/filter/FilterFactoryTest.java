/*
 * Checks FilterFactory.createFilter against every FilterType. Each filter must report its type
 * (BlueMoon excepted), chosen types must map to particular classes, and filtering a colourful
 * image must change it for every type except Original and the three adjusters. photolib is loaded
 * first because native types run in the second test.
 */
package com.dralator.imagesdk.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.dralator.imagesdk.effectaction.BlueMoon;
import com.dralator.imagesdk.effectaction.Comic;
import com.dralator.imagesdk.effectaction.GLomoFilter;
import com.dralator.imagesdk.effectaction.LightLeak_03;
import com.dralator.imagesdk.effectaction.OldPhoto;
import com.dralator.imagesdk.filter.NativeFilter.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void everyTypeGivesAFilterReportingThatTypeThroughItsClass() {
        // The application context is passed for every type. HSBAdjust, Contrast and Saturation are
        // later created with null, showing those three do without one.
        Context c = RuntimeEnvironment.getApplication();
        for (FilterType t : FilterType.values()) {
            // BlueMoon's class reports DarkArrow
            assertEquals(t == FilterType.BlueMoon ? FilterType.DarkArrow : t, FilterFactory.createFilter(t, c).getFilterType());
        }
        assertSame(BlueMoon.class, FilterFactory.createFilter(FilterType.BlueMoon, c).getClass());
        assertSame(OldPhoto.class, FilterFactory.createFilter(FilterType.OldPhotoFilter, c).getClass());
        assertSame(GLomoFilter.class, FilterFactory.createFilter(FilterType.Lomo, c).getClass());
        assertSame(LightLeak_03.class, FilterFactory.createFilter(FilterType.LightLeak_03, c).getClass());
        assertSame(Comic.class, FilterFactory.createFilter(FilterType.Screentone, c).getClass());
        // Crystal has no class of its own and comes back as the generic NativeFilter.
        assertSame(NativeFilter.class, FilterFactory.createFilter(FilterType.Crystal, c).getClass());
        assertSame(HSBAdjustFilter.class, FilterFactory.createFilter(FilterType.HSBAdjust, null).getClass());
        assertSame(ContrastFilter.class, FilterFactory.createFilter(FilterType.Contrast, null).getClass());
        assertSame(SaturationFilter.class, FilterFactory.createFilter(FilterType.Saturation, null).getClass());
    }

    @Test
    public void everyFilterOfTheStripChangesAPhotoButOriginal() {
        // the curve presets change nothing unless the factory hands them their asset curves
        NativeFilterTest.loadPhotolib();
        Bitmap src = NativeFilterTest.colourful(48, 32);
        for (FilterType t : FilterType.values()) {
            // Each type writes into its own mutable copy of src, so src stays unchanged for the
            // comparison and the next type.
            Bitmap dst = FilterFactory.createFilter(t, RuntimeEnvironment.getApplication())
                    .filter(src, src.copy(src.getConfig(), true));
            // the adjusters start at their identity settings
            boolean same = t == FilterType.Original || t == FilterType.Contrast
                    || t == FilterType.Saturation || t == FilterType.HSBAdjust;
            // The type's name labels the failure. sameAs compares size, config and every pixel.
            assertEquals(t.name(), same, dst.sameAs(src));
        }
    }
}
