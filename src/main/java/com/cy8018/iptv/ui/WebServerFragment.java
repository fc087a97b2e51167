/*
 * Runs an embedded HTTP server on port 9022 for importing channel lists, and shows users how to
 * reach it. The server is created and started when the fragment is created and stopped when the
 * fragment is destroyed. The view built in between shows the device's address as text and as a QR
 * code. It also shows the channel list URL currently recorded by ChannelUtil, or hides that line
 * when none is recorded.
 */
package com.cy8018.iptv.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cy8018.iptv.R;
import com.cy8018.iptv.util.AndroidWebServer;
import com.cy8018.iptv.util.ChannelUtil;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WebServerFragment extends Fragment {

    private static final String TAG = "WebServerFragment";
    /**
     * Set in onCreate and stopped in onDestroy, so the server lives exactly as long as the
     * fragment.
     */
    private AndroidWebServer androidWebServer;
    /**
     * One fixed port is used both to construct the server and to build the advertised URL, so the
     * two always agree.
     */
    private static final int webServerPort = 9022;

    /**
     * Walks every network interface and returns the first non-loopback IPv4 address in enumeration
     * order, as dotted text; IPv6 addresses are skipped. Returns null when no interface has one or
     * when listing interfaces throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        androidWebServer = new AndroidWebServer(webServerPort);
        // start() binds the socket on a background thread so onCreate does not block. A failure
        // such as the port already being in use is only logged, and the screen still advertises
        // the address.
        AsyncTask.execute(() -> {
            try {
                androidWebServer.start();
            } catch (IOException e) {
                Log.e(TAG, "Web server not started: " + e.getMessage());
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (androidWebServer != null)
            androidWebServer.stop();
        super.onDestroy();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_webserver, container, false);
        ImageView qrImageView = root.findViewById(R.id.qr_image);
        TextView importInstructionTextView = root.findViewById(R.id.import_instruction);
        TextView channelListUrlText = root.findViewById(R.id.current_channel_list_url_text);
        String ipAddress = "http://" + getLocalIpAddress() + ":" + webServerPort;

        if (qrImageView != null) {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

            try {
                // Encodes the URL as a 400 by 400 pixel QR bitmap; if encoding throws, the image
                // stays empty and the text views below are still filled.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(ipAddress, BarcodeFormat.QR_CODE, 400, 400);
                qrImageView.setImageBitmap(bitmap);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (importInstructionTextView != null) {
            importInstructionTextView.setText(String.format("%s (%s) %s", getResources().getString(R.string.import_channels_instruction), ipAddress, getResources().getString(R.string.or_scan_qrcode)));
        }

        // A null or empty value means no URL-based list is recorded, and the label is then cleared
        // and set to GONE so it takes no layout space.
        String channelsUrl = ChannelUtil.getChannelListUrl();

        if (channelListUrlText != null) {
            if (channelsUrl != null && !channelsUrl.isEmpty()) {
                channelListUrlText.setVisibility(View.VISIBLE);
                channelListUrlText.setText(String.format("%s:  %s", getResources().getString(R.string.current_channels_list_url), channelsUrl));
            } else {
                channelListUrlText.setText("");
                channelListUrlText.setVisibility(View.GONE);
            }
        }
        return root;
    }
}
