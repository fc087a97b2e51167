/*
 * Serves a small HTML site that lets a browser on the same network replace the app's channel list,
 * either from a remote M3U URL or from an uploaded M3U file. serve routes by path: "/" and any
 * unknown path give a home page, "/import" shows or handles a URL form, and "/upload" shows or
 * handles a multipart file form. Accepted input is parsed on a TaskRunner, and its callback wipes
 * the schedule, channel and EPG URL tables and related preferences, then inserts the new channels.
 * The callback then shows a toast and ends the process two seconds later. Toasts are always posted
 * to the main looper, because serve runs on the server's own threads.
 */
package com.cy8018.iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cy8018.iptv.IptvApp;
import com.cy8018.iptv.R;
import com.cy8018.iptv.database.AppDatabase;

import fi.iki.elonen.NanoHTTPD;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AndroidWebServer extends NanoHTTPD {
    private static final String TAG = "AndroidWebServer";
    /**
     * Takes only a port, which leaves the bind address to NanoHTTPD.
     */
    public AndroidWebServer(int port) {
        super(port);
    }

    /**
     * Binds to the given hostname as well as the port.
     */
    public AndroidWebServer(String hostname, int port) {
        super(hostname, port);
    }

    @Override
    public Response serve(IHTTPSession session) {

        Log.d (TAG, "AndroidWebServer Session started.");

        String uri = session.getUri();
        // The home page pieces are built for every request. They are only used by the fallback
        // branch, because "/import" and "/upload" replace responseHTML entirely.
        String responseHTML = "<html>\n" +
                "<body>\n" +
                "<br>\n" +
                "<h1 style='text-align: center; font-size:60px; font-family: Arial, sans-serif;'>"
                + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.webpage_home_title)
                + "</h1>\n";

        String importFromUrlButton = "<br>" +
                "<p style='text-align: center; font-size:45px;'>" +
                "<a href='/import'><button " +
                "style='font-size:45px; padding: 12px 30px;'>"
                + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.webpage_import_from_url_title)
                + "</button></a></p>\n";
        String importFromFileButton = "<br>" +
                "<p style='text-align: center; font-size:45px;'>" +
                "<a href='/upload'><button " +
                "style='font-size:45px; padding: 12px 30px;'>"
                + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.webpage_import_from_file_title)
                + "</button></a></p><br>\n";
        String m3uExample = "<br>\n" +
                "<div style='text-align: center;'>\n" +
                "<a target='_blank' rel='noopener noreferrer' href='" +
                IptvApp.getContext().getApplicationContext().getResources().getString(R.string.m3u_example_url)
                + "' style='font-family: Arial, sans-serif; font-size:45px;padding: 12px 30px;'>"
                + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.m3u_example)
                + "</a>\n" +
                "</div>\n";

        responseHTML = responseHTML + importFromUrlButton + importFromFileButton + m3uExample;

        if (uri.equals("/import")) {
            String importPageTitle = "<html><head><br>" +
                    "<h1 style='text-align: center; font-family: Arial, sans-serif; font-size:60px;'>"
                    + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.webpage_import_from_url_title)
                    + "</h1><head/><body>";
            Map<String, List<String>> importUrlParam = session.getParameters();
            String importUrl = null;
            if (importUrlParam != null && importUrlParam.get("channels_url") != null && !Objects.requireNonNull(importUrlParam.get("channels_url")).isEmpty()
                    && (Objects.requireNonNull(importUrlParam.get("channels_url")).get(0).toLowerCase().endsWith("m3u") || Objects.requireNonNull(importUrlParam.get("channels_url")).get(0).toLowerCase().endsWith("m3u8")))
            {
                importUrl = Objects.requireNonNull(importUrlParam.get("channels_url")).get(0);

                String urlSubmittedTitle = importPageTitle + "<br><p style='text-align: center; font-family: Arial, sans-serif; font-size:45px;'> "
                        + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.url_submitted) + ": </p>";
                String urlContent = urlSubmittedTitle + "<p style='text-align: center; font-family: Arial, sans-serif; font-size:45px;'> "
                        + TextUtils.htmlEncode(importUrl) + " </p><br>" ;

                responseHTML = urlContent;

                // Loading runs in the background, so this page confirms only that the URL was
                // submitted, not that any channels were found.
                loadChannelsFromUrl(importUrl);

            } else {
                // The form submits back to the same path with GET, so the URL arrives as the
                // channels_url query parameter handled by the branch above.
                String importFormTitle = importPageTitle + "<form action='?' method='get'>\n" +
                        "<br><p style='text-align: center'>\n" +
                        "<input type='text' name='channels_url' placeholder='"
                        + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.input_url_here) + "'" +
                        " style='font-family: Arial, sans-serif; font-size:45px; padding: 15px 15px; width:90%;'>\n" +
                        "<br><br><br><br><br>\n" +
                        "<button type='submit' style='font-size:45px; padding: 12px 30px;'>"
                        + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.import_button_title) + "</button>\n" +
                        "</p>\n<br></form>\n";
                responseHTML = importFormTitle;
            }
            responseHTML = responseHTML + "<p style='text-align: center; font-size:45px;'>\n" +
                    " <a href='/'><button " +
                    "style='font-size:45px;padding: 12px 30px;'>" +
                    IptvApp.getContext().getApplicationContext().getResources().getString(R.string.home) +
                    "</button></a>\n" +
                    "</p>\n" +
                    "</body></html>\n";
            // Both import outcomes end with a link back to "/" and the closing tags appended just
            // above.
            return newFixedLengthResponse(responseHTML);
        }
        else if (uri.equals("/upload")) {
            String uploadPageTitle =
                    "<html><head><style>\n" +
                    "input[type=file] {\n" +
                    "  display: inline;\n" +
                    "  font-size:45px;\n" +
                    "  position: relative; \n" +
                    "  padding: 15px 24px;\n" +
                    "  text-align: center;\n" +
                    "  -webkit-appearance: none;\n" +
                    "}\n" +
                    "input[type=file]::-webkit-file-upload-button {\n" +
                    "  border: none;\n" +
                    "  margin: 0;\n" +
                    "  padding: 0;\n" +
                    "  -webkit-appearance: none;\n" +
                    "  width: 0;\n" +
                    "}\n" +
                    ".custom-file-input::-webkit-file-upload-button {\n" +
                    "  visibility: hidden;\n" +
                    "}\n" +
                    ".custom-file-input::before {\n" +
                    "  content: '';\n" +
                    "  display: none;\n" +
                    "}\n" +
                    "</style>\n" +
                    "<br><h1 style='text-align: center; font-family: Arial, sans-serif; font-size:60px;'>"
                    + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.webpage_import_from_file_title)
                    + "</h1><head/><body>\n";
            // This stays as the bare title when parseBody or file reading throws, so an error
            // yields a page with only the title and the home button.
            String uploadPageContent = uploadPageTitle;
            Map<String, List<String>> importUrlParam = session.getParameters();

            // POST and PUT carry the multipart upload; any other method shows the form or echoes a
            // file_input query value.
            if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
                Map<String, String> requestFiles = new HashMap<>();
                try {
                    // parseBody stores each uploaded file part in a temporary file and puts that
                    // file's path in requestFiles, keyed by form field name. The submitted file
                    // name then appears in the session parameters under the same field.
                    session.parseBody(requestFiles);
                    StringBuilder props = new StringBuilder();
                    // props is used only for the debug log: the content-length header, each part's
                    // temp path, and a preview of the file.
                    props.append("| conLen  " + session.getHeaders().get("content-length") + "| \n");
                    for (Object key : requestFiles.keySet()) {
                        props.append(" key: " + key + " value: " + requestFiles.get(key) + "\n");
                    }

                    File uploadedFile = new File(Objects.requireNonNull(requestFiles.get("file_input")));
                    // Reads the whole temporary file into memory at once, sized by its length, and
                    // decodes it as UTF-8.
                    byte[] bytes = new byte[(int) uploadedFile.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(uploadedFile))) {
                        in.readFully(bytes);
                    }
                    String content = new String(bytes, StandardCharsets.UTF_8);
                    // Logs at most the first 50 characters: a 120-character file logs characters 0
                    // to 49, and a 30-character file logs all of them.
                    if (content != null && !content.isEmpty() && content.length() > 50) {
                        props.append("File content: ").append(content.substring(0, 50)).append("\n");
                    } else {
                        props.append("File content: ").append(content).append("\n");
                    }
                    Log.d(TAG, "Parsed body: " + props);

                    // The file counts as a playlist only when its trimmed text starts with
                    // "#EXTM3U", compared case-insensitively; the file extension is not checked
                    // here.
                    if (content != null && !content.isEmpty() && content.trim().toUpperCase().startsWith("#EXTM3U")) {

                        // The first submitted file name is passed along only for the success
                        // toast.
                        loadChannelsFromM3UString(content, Objects.requireNonNull(importUrlParam.get("file_input")).get(0));

                        uploadPageContent = uploadPageTitle +
                                "<br><p style='text-align: center; font-family: Arial, sans-serif; font-size:45px;'> " +
                                IptvApp.getContext().getApplicationContext().getResources().getString(R.string.file_uploaded) + ": " + TextUtils.htmlEncode(String.valueOf(importUrlParam.get("file_input"))) + "</p><br>\n";

                    } else {
                        // The toast shows the rejection on the device screen as well as in the
                        // browser page; false selects the long duration.
                        showToastMsg(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.invalid_file) + ": " + importUrlParam.get("file_input"), false);
                        uploadPageContent = uploadPageTitle +
                                "<br><p style='text-align: center; font-family: Arial, sans-serif; font-size:45px;'> " +
                                IptvApp.getContext().getApplicationContext().getResources().getString(R.string.invalid_file) + ": " + TextUtils.htmlEncode(String.valueOf(importUrlParam.get("file_input"))) + "</p><br>\n";
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error parsing body: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // A GET request with a file_input query value only echoes that value, encoded,
                // without importing anything.
                if (importUrlParam != null && importUrlParam.get("file_input") != null) {
                    String filePathSubmittedTitle = uploadPageTitle
                            + "<br><p style='text-align: center'>" + TextUtils.htmlEncode(String.valueOf(importUrlParam.get("file_input"))) + "</p><br>\n";

                    uploadPageContent = filePathSubmittedTitle;
                } else {
                    String uploadFileForm = uploadPageTitle
                            + "<br><br>"
                            + "<form method='post' enctype='multipart/form-data'> \n"
                            + " <div style='text-align: center;'>\n"
                            + " <button type='button' onclick='file_input.click()' style='font-size:40px; padding: 12px 24px;'>"
                            + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.choose_file)
                            + "</button>\n"
                            + " <input type='file' id='file_input' name='file_input' accept='.m3u,.m3u8' style='font-size:36px; width:40%; text-align: center;'>\n"
                            + " <button type='submit' style='font-size:40px;padding: 12px 24px;'>"
                            + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.upload)
                            + "</button>\n"
                            + "</div>\n"
                            + "</form>\n<br><br>\n";
                    uploadPageContent = uploadFileForm;
                }
            }
            responseHTML = uploadPageContent +
                    "<p style='text-align: center; font-size:45px;'>\n" +
                    " <a href='/'>\n" +
                    "  <button style='font-size:45px;padding: 12px 30px;'>" +
                    IptvApp.getContext().getApplicationContext().getResources().getString(R.string.home) +
                    "</button>\n" +
                    " </a>\n" +
                    "</p>\n" +
                    "</body></html>\n";
            return newFixedLengthResponse(responseHTML);
        }
        else {
            // Any path other than "/import" or "/upload" gets the home page.
            responseHTML = responseHTML + "</body></html>\n";
            return newFixedLengthResponse(responseHTML);
        }
    }

    /**
     * Fetches and parses the list off the request thread. The callback runs only when the task
     * finishes, after serve has already returned its page.
     */
    private void loadChannelsFromUrl(String url) {

        TaskRunner taskRunner = new TaskRunner();

        taskRunner.executeAsync(new LoadChannelListTask(url), (channelDataList) -> {
            if (channelDataList != null && !channelDataList.isEmpty()) {
                // The old data is cleared only once a non-empty list has arrived, so a failed or
                // empty download leaves the existing channels untouched.
                resetChannelList();

                AppDatabase.getInstance(IptvApp.getContext()).channelDao().insertAll(channelDataList);

                // Must follow resetChannelList: that call writes an empty channels URL, and this
                // later write replaces it with the new URL.
                setChannelsUrlPref(url);

                String toastMsg = String.format("[%d] %s: [%s]", channelDataList.size(),
                        IptvApp.getContext().getApplicationContext().getResources().getString(R.string.channels_loaded_from_url), url)
                        + "\n" + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.app_restart_message);

                Log.d(TAG, toastMsg);

                showToastMsg(toastMsg, true);

                Handler handler = new Handler(Looper.getMainLooper());
                // The process is ended 2000 ms later, which leaves time for the toast telling the
                // user to restart the app; nothing else runs after that.
                handler.postDelayed(this::exitApp, 2000);
            } else {
                String toastMsg = String.format("%s", IptvApp.getContext().getApplicationContext().getResources().getString(R.string.no_channels_loaded_from_url));
                Log.d(TAG, toastMsg);
                showToastMsg(toastMsg, false);
            }
        });
    }

    /**
     * Same flow as loadChannelsFromUrl, but parsing in-memory M3U text. It records no channels
     * URL, so after the reset that preference stays empty.
     */
    private void loadChannelsFromM3UString(String m3uStr, String fileName) {
        TaskRunner taskRunner = new TaskRunner();

        taskRunner.executeAsync(new LoadChannelsFromM3UStringTask(m3uStr), (channelDataList) -> {
            if (channelDataList != null && !channelDataList.isEmpty()) {
                resetChannelList();
                AppDatabase.getInstance(IptvApp.getContext()).channelDao().insertAll(channelDataList);

                String toastMsg = String.format("[%d] %s: [%s]", channelDataList.size(),
                        IptvApp.getContext().getApplicationContext().getResources().getString(R.string.channels_loaded_from_file), fileName)
                        + "\n" + IptvApp.getContext().getApplicationContext().getResources().getString(R.string.app_restart_message);

                Log.d(TAG, toastMsg);
                showToastMsg(toastMsg, true);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this::exitApp, 2000);
            } else {
                String toastMsg = String.format("%s", IptvApp.getContext().getApplicationContext().getResources().getString(R.string.no_channels_loaded_from_file));
                Log.e(TAG, toastMsg);
                showToastMsg(toastMsg, false);
            }
        });
    }

    /**
     * Clears schedules first, then channels, then EPG URLs, and finally resets the preferences.
     * Callers insert the new channel rows only after this returns.
     */
    private void resetChannelList() {
        AppDatabase.getInstance(IptvApp.getContext()).scheduleDao().removeAll();
        AppDatabase.getInstance(IptvApp.getContext()).channelDao().removeAll();
        AppDatabase.getInstance(IptvApp.getContext()).epgUrlDao().removeAll();
        resetSharedPreferences();
    }

    private void resetSharedPreferences() {
        // reset last play channel shared preference
        SharedPreferences settings = IptvApp.getContext().getSharedPreferences(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Sets the reload flag and blanks the last-played channel and the channels URL, all
        // committed together by apply().
        editor.putBoolean(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.need_reload_key), true);
        editor.putString(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.last_channel_key), "");
        editor.putString(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.channels_url_key), "");
        editor.apply();
    }

    /**
     * Writes only the channels URL key of the same preference file that resetSharedPreferences
     * uses.
     */
    private void setChannelsUrlPref(String url) {
        SharedPreferences settings = IptvApp.getContext().getSharedPreferences(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(IptvApp.getContext().getApplicationContext().getResources().getString(R.string.channels_url_key), url);
        editor.apply();
    }

    /**
     * Toast must be created on a thread with a Looper, so the call is posted to the main thread.
     * quick set to true gives LENGTH_SHORT, and false gives LENGTH_LONG.
     */
    public void showToastMsg(final String msg, final boolean quick) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(IptvApp.getContext(), msg,  (!quick)? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * System.exit(0) ends the whole process, server included, with no further lifecycle callbacks.
     */
    public void exitApp() {
        System.exit(0);
    }
}
