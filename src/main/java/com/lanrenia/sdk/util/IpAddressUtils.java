/*
 * Returns the text form of the first non-loopback IPv4 address found by walking every network
 * interface and its addresses in enumeration order. It returns null when none is found or when
 * listing the interfaces throws a SocketException.
 */
package com.lanrenia.sdk.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressUtils {

    public static String getLocalIpAddress(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enAddr = nif.getInetAddresses(); enAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enAddr.nextElement();
                    // IPv6 and loopback addresses are skipped, so a device with only those yields
                    // null.
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }

            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
