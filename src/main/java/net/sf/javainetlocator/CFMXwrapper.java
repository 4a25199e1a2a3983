/*
 * Gives static access to InetAddressLocator's locale lookup for a string address, an InetAddress
 * or raw address bytes.
 */
package net.sf.javainetlocator;

import java.net.InetAddress;
import java.util.Locale;

/**
 * Static pass-throughs to InetAddressLocator, one per address form; exceptions propagate
 * unchanged.
 */
public class CFMXwrapper {
	/**
	 * The string is handed over unchanged, with no parsing here.
	 */
	public static Locale getLocale(String ip) throws InetAddressLocatorException {
		return InetAddressLocator.getLocale(ip);
	}
	
	public static Locale getLocale(InetAddress ip) throws InetAddressLocatorException {
		return InetAddressLocator.getLocale(ip);
	}

	/**
	 * The same array reference is passed on, without copying.
	 */
	public static Locale getLocale(byte[] rawIpAddress) throws InetAddressLocatorException {
		return InetAddressLocator.getLocale(rawIpAddress);
	}
}
