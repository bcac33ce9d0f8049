/*
 * Checks App's static string formatters against fixed inputs, and checks the UnliSite singleton's
 * preloaded keyword table. Robolectric supplies the application context that the table is built
 * from.
 */
package com.elbevio.globe.gosakto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elbevio.globe.gosakto.models.Site;
import com.elbevio.globe.gosakto.models.UnliSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App's formatting helpers and UnliSite's seeded table. */
@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

    @Test
    public void formattingHelpers() {
        // A +63 prefix becomes a leading 0, and a string too short to be a full number comes back
        // unchanged.
        assertEquals("09171234567", App.formatMobileNumber("+639171234567"));
        assertEquals("12345", App.formatMobileNumber("12345"));
        assertEquals("P0.00", App.formatPrice(0));
        assertEquals("P1,500.00", App.computeTotalCost("P1,200.00", "P300"));
        // A discount larger than the cost is not clamped, so 100 minus 250 gives a negative price.
        assertEquals("P-150.00", App.computeDiscountedCost("P100", "P250"));
        assertEquals("P12.50", App.formatPriceFromStringResource("P12.5"));
        assertEquals("P1,500.00", App.formatPriceFromStringResource("P1,500.00"));
        assertEquals("device_name", App.cleanDeviceImgUrl("Device Name.png"));
        assertEquals("Jan 23, 1988", App.formatBirthdayDisplay("1/23/1988"));
        // 1234.56 is rounded to one decimal and grouped as 1,234.6, and text that is not a number
        // passes through as given.
        assertEquals("1,234.6", App.formatWeight("1234.56"));
        assertEquals("heavy", App.formatWeight("heavy"));
    }

    @Test
    public void unliSiteSeededTable() {
        UnliSite sites = UnliSite.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(UnliSite.KEY_GOOGLE_ZONE, sites.getKeywordBySite("google zone"));
        assertEquals(UnliSite.KEY_FOURSQUARE, sites.getKeywordBySite("foursquare"));
        assertEquals("", sites.getKeywordBySite("tumblr"));
        assertEquals(25, sites.getSiteByKeyword(UnliSite.KEY_VIBER).amount);
        // The keyword is absent before saveOrUpdatePromo, so the later lookup shows the save
        // reached the same shared instance.
        assertNull(sites.getSiteByKeyword("GOUNLI25X"));
        Site site = new Site();
        site.keyword = "GOUNLI25X";
        site.amount = 25;
        sites.saveOrUpdatePromo(site);
        assertEquals(25, sites.getSiteByKeyword("GOUNLI25X").amount);
    }
}
