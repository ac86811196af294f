/*
 * Checks that ZipUtils.decompress reads a body packed by HospitalServer.pack, that ZipUtils.gzip
 * produces text with no newline, and that ZipUtils.gunzip restores the original text.
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    private static final String TEXT = "{\"desc\":\"預約成功\",\"code\":0}";

    @Test
    public void serverBodiesUnpackAndAppPackingRoundTrips() throws Exception {
        assertEquals(TEXT, ZipUtils.decompress(HospitalServer.pack(TEXT)));
        String packed = ZipUtils.gzip(TEXT);
        assertEquals(-1, packed.indexOf('\n'));
        assertEquals(TEXT, ZipUtils.gunzip(packed));
    }
}
