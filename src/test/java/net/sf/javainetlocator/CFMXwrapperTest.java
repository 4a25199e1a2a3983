/*
 * Checks that CFMXwrapper.getLocale maps an IPv4 address, given as a dotted string, an InetAddress
 * or raw bytes, to a country code, and gives an empty country for 1.2.3.4.
 */
package net.sf.javainetlocator;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;

public class CFMXwrapperTest {

    @Test
    public void getLocaleFindsTheCountryOfEachAddressForm() throws Exception {
        assertEquals("US", CFMXwrapper.getLocale("8.8.8.8").getCountry());
        assertEquals("JP", CFMXwrapper.getLocale(InetAddress.getByAddress(new byte[]{(byte) 133, 1, 1, 1})).getCountry());
        assertEquals("VE", CFMXwrapper.getLocale(new byte[]{(byte) 200, 1, 1, 1}).getCountry());
    }

    @Test
    public void anAddressOutsideEveryRangeHasNoCountry() throws Exception {
        assertEquals("", CFMXwrapper.getLocale("1.2.3.4").getCountry());
    }
}
