/*
 * Tests ProductType's mapping of the four product type names to the codes 0 to 3. A type is
 * encoded as Base64 of {"pt":code}, and parsing that JSON gives the name back. The tests also
 * cover two static helpers that convert between decimal and hexadecimal strings.
 */
package com.pridalio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductTypeTest {

    /**
     * The order is the contract: each name's index is the code it must encode to.
     */
    private static final String[] NAMES =
            {"CONSUMABLE", "NON_CONSUMABLE", "AUTO_RENEWABLE", "NON_RENEWABLE"};

    @Test
    public void namesMapToCodesAndBack() throws Exception {
        for (int code = 0; code < NAMES.length; code++) {
            final String base64 = new ProductType(NAMES[code]).toBase64();
            final JSONObject json = new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP)));
            // For example, "NON_CONSUMABLE" at index 1 must decode to exactly {"pt":1}; the next
            // line then reads "NON_CONSUMABLE" back from that JSON.
            assertEquals("{\"pt\":" + code + "}", json.toString());
            assertEquals(NAMES[code], new ProductType(json).getTypeName());
        }
        // Names are matched case-sensitively, and an unknown name fails at construction.
        assertThrows(IllegalArgumentException.class, () -> new ProductType("consumable"));
        // An out-of-range code is accepted when the object is built from JSON; it only throws once
        // getTypeName is asked for the name.
        final ProductType unknownCode = new ProductType(new JSONObject("{\"pt\":4}"));
        assertThrows(IllegalArgumentException.class, unknownCode::getTypeName);
    }

    @Test
    public void hexConversions() {
        // The input is decimal: "255" becomes "ff", and "ff" is not decimal, so it gives null.
        // Likewise "xyz" is not hex and gives null.
        assertEquals("ff", ProductType.toHexString("255"));
        assertEquals("255", ProductType.fromHexString("ff"));
        assertNull(ProductType.toHexString("ff"));
        assertNull(ProductType.fromHexString("xyz"));
    }
}
