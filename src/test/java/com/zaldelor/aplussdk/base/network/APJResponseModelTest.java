/*
 * Builds APJResponseModel straight from raw response strings and checks how each shape of body is
 * read. The shapes are a body that is not JSON, a flat object with no code, a code-0 envelope
 * whose lookups go into data, and a non-zero code whose lookups give fallback values.
 */
package com.zaldelor.aplussdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJResponseModelTest {

    // codes: unparsable body -2000, missing code is success, failed response reads -10 / "" / no data
    @Test
    public void codes() {
        APJResponseModel bad = new APJResponseModel("<html>", "u");
        assertEquals(-2000, bad.getCode());
        assertFalse(bad.isSuccess());
        assertEquals("", bad.getServiceMsg());

        // With no code key the whole object acts as the data, so its own keys are read directly
        // and an absent int key gives 0.
        APJResponseModel flat = new APJResponseModel("{\"country_code\":\"JP\",\"n\":3}", "u");
        assertTrue(flat.isSuccess());
        assertEquals("JP", flat.getValue("country_code"));
        assertEquals(3, flat.getInt("n"));
        assertEquals(0, flat.getInt("missing"));

        APJResponseModel ok = new APJResponseModel("{\"code\":0,\"msg\":\"\",\"data\":{\"userId\":\"9\"}}", "u");
        assertEquals("9", ok.getValue("userId"));
        assertFalse(ok.getDataObject().has("code"));

        APJResponseModel failed = new APJResponseModel("{\"code\":10003,\"msg\":\"invalid\",\"data\":{\"n\":5}}", "u");
        assertFalse(failed.isSuccess());
        assertEquals("invalid", failed.getServiceMsg());
        assertEquals(-10, failed.getInt("n"));
        assertEquals("", failed.getValue("n"));
        assertNull(failed.getDataObject());
    }
}
