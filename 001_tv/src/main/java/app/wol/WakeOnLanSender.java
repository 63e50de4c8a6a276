/*
 * Decides whether a device can be woken over the network and sends a Wake-on-LAN magic packet to
 * its MAC address. canPowerOn and wakeDevice both get the MAC from getMacAddress, which returns
 * one only for SONYTV_2014 devices. wakeDevice then has sendMagicPacket parse that MAC and send
 * the packet over UDP. Failures are logged rather than thrown.
 */
package app.wol;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Logger;

/**
 * Class to send a Wake On Lan packet to turn on a "networked" TV.
 */

public class WakeOnLanSender
{
    /**
     * TAG "a" is the log tag for every Logger call in this class.
     */
    private static final String TAG = "a";
    /** Settings (system properties) for where the magic packet goes; by default the limited broadcast address, UDP port 9. */
    static final String WOL_ADDRESS_SETTING = "tv.belsario.wol.address";
    static final String WOL_PORT_SETTING = "tv.belsario.wol.port";

    private String getMacAddress(Device2 device)
    {
        // Only SONY 2014 devices provide a MAC address
        if(device.deviceType == DeviceType.SONYTV_2014)
            return device.services.get(ServiceType.SONY_SCALAR_WEB_API).mac;
        else
            return null;
    }

    private void sendMagicPacket(String macAddress)
    {
        try
        {
            byte[] macBytes = parseMacAddress(macAddress);
            // The magic packet is six 0xff bytes followed by the MAC repeated 16 times, so a
            // 6-byte MAC gives 6 + 16 * 6 = 102 bytes.
            byte[] bytes = new byte[6 + 16 * macBytes.length];

            for (int i = 0; i < 6; i++)
            {
                bytes[i] = (byte) 0xff;
            }

            // Steps through the array by the MAC length from offset 6, writing copies at offsets
            // 6, 12, ..., 96.
            for (int i = 6; i < bytes.length; i += macBytes.length)
            {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            // Sent to the limited broadcast address on UDP port 9 unless the settings say otherwise,
            // so it reaches only the local network segment.
            InetAddress address =
                    InetAddress.getByName(System.getProperty(WOL_ADDRESS_SETTING, "255.255.255.255"));
            // Integer.getInteger falls back to port 9 when the property is absent or not a number.
            DatagramPacket packet =
                    new DatagramPacket(bytes, bytes.length, address, Integer.getInteger(WOL_PORT_SETTING, 9));
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();
            Logger.i(TAG, "Wake-on-LAN packet sent.");
        }
        catch (Exception e)
        {
            // Errors from parseMacAddress and from the network both end here, so callers never see
            // them.
            Logger.i(TAG, "Failed to send Wake-on-LAN packet:" + e.getMessage());
        }
    }

    private static byte[] parseMacAddress(String macAddress)
            throws IllegalArgumentException
    {

        byte[] bytes = new byte[6];
        // Splits on ':' or '-', so "00:1a:2b:3c:4d:5e" and "00-1a-2b-3c-4d-5e" both give six
        // parts; any other count is rejected.
        String[] hex = macAddress.split("(\\:|\\-)");
        if (hex.length != 6)
        {
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        try
        {
            for (int i = 0; i < 6; i++)
            {
                // Each part is parsed as base 16 and cast to a byte, so "e5" (229) is stored as
                // the byte -27, which has the same bits.
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }
        return bytes;
    }

    public boolean canPowerOn(Device2 device)
    {
        boolean powerOnCapable = false;

        // Both a LAN-discoverable device type and a MAC from getMacAddress are required.
        if(device.deviceType.discoverableOnLan && getMacAddress(device) != null)
        {
            powerOnCapable = true;
        }

        Logger.v(TAG, "canPowerOn for device with type=" + device.friendlyName + " =" + powerOnCapable);
        return powerOnCapable;
    }

    public boolean wakeDevice(Device2 device)
    {
        String macAddress = getMacAddress(device);
        // "UNKNOWN", in any letter case, is treated the same as having no MAC.
        if(macAddress == null || macAddress.equalsIgnoreCase("UNKNOWN"))
        {
            Logger.v(TAG, "Not sending WOL packet because MAC=" + macAddress);
            return false;
        }
        else
        {
            Logger.v(TAG, "Sending WOL packet to MAC=" + macAddress);
            sendMagicPacket(macAddress);
            // True only means a send was attempted: sendMagicPacket logs failures without
            // reporting them, so this does not confirm that the packet went out.
            return true;
        }
    }
}
