/*
 * Holds the path prefixes for transfer requests and the RSA key strings as shared static
 * constants.
 */
package com.cyridex.css.sgs.util;

public class Constant {
    public final static String TRANSFER_TS = "/tsTransfer";
    public final static String TRANSFER_M3U8 = "/m3u8Transfer";
	public final static String RSAPublicKey ="MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIyucgHTiokcokrGVJ0tMW9k9cmxTR9QDPCdaxHwRV8EJIHY1N4wwOvawcGzJh07XFLeCWaFd3t9fzeFS+Jr+bcCAwEAAQ==";
	public final static String RSAPrivateKey = "YOUR_RSA_PRIVATE_KEY";

}
