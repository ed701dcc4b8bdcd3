/*
 * Drives the Main activity under Robolectric. Each test builds it from a VIEW intent that may
 * carry a link, types a code, clicks the download button and runs the main looper so the work
 * posted by the click is done before anything is asserted. The download tests also write a known
 * torrent into a temporary folder. They serve it through a local FetchServer whose address is put
 * in the fetch.url system property. They then check the toast, the views and the file that appears
 * at the saved path.
 */
package com.zalneza.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalneza.server.FetchServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * A new empty folder is made for each test and deleted afterwards, so only the file that
     * download writes is ever served.
     */
    @Rule public TemporaryFolder served = new TemporaryFolder();
    /**
     * Filled in download with Random(1), so every run serves the same 5000 bytes and the saved
     * copy can be compared byte for byte.
     */
    private final byte[] torrent = new byte[5000];
    private final File saved = new File(Environment.getExternalStorageDirectory(), "zalneza/abc.torrent");

    private Main start(String link) {
        // A null link gives a VIEW intent with no data, as when the screen is opened directly.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        // setup() runs the lifecycle through create, start and resume, so the views exist before
        // the test looks them up.
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private void tapDownload(Main main, String code) {
        ((TextView) main.findViewById(R.id.editText1)).setText(code);
        main.findViewById(R.id.button1).performClick();
        // Runs whatever the click posted to the main thread, such as a toast, before the caller
        // asserts.
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void screenOpensWithItsViewsAndTheAd() {
        Main main = start(null);
        assertEquals(main.getString(R.string.download), ((TextView) main.findViewById(R.id.button1)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.ad)).getChildCount());
    }

    @Test
    public void emptyFieldsAskForACode() {
        Main main = start(null);
        tapDownload(main, "");
        assertEquals(main.getString(R.string.nocode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithoutRefStartsNoDownload() {
        // The link has no ref parameter, so with the code field empty there is nothing to
        // download.
        Main main = start("http://www.zalneza.com/");
        tapDownload(main, "");
        assertEquals(main.getString(R.string.urlerr), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.button1).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
    }

    private Main download(String code, String link) throws Exception {
        new Random(1).nextBytes(torrent);
        Files.write(served.newFile("abc.torrent").toPath(), torrent);
        // Port 0 lets the system choose a free port, and getAddress gives the port that was
        // actually bound.
        HttpServer server = FetchServer.start(0, served.getRoot());
        System.setProperty("fetch.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fetch.php");
        try {
            Main main = start(link);
            tapDownload(main, code);
            // The download finishes off the main thread, so this waits up to 1000 rounds of 10 ms,
            // about 10 s, idling the looper each time until the button is enabled again.
            for (int i = 0; i < 1000 && !main.findViewById(R.id.button1).isEnabled(); i++) {
                Thread.sleep(10);
                shadowOf(main.getMainLooper()).idle();
            }
            // Fails here if the wait ran out with the button still disabled.
            assertTrue(main.findViewById(R.id.button1).isEnabled());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
            return main;
        } finally {
            // Stops the server even when an assertion failed, so no listener outlives the test.
            server.stop(0);
        }
    }

    @Test
    public void codeDownloadsTheTorrentAndTapOpensIt() throws Exception {
        Main main = download("abc", null);
        assertArrayEquals(torrent, Files.readAllBytes(saved.toPath()));
        TextView result = main.findViewById(R.id.textView3);
        assertEquals(main.getString(R.string.su1) + saved + main.getString(R.string.su2), result.getText().toString());
        result.performClick();
        // Robolectric records started activities instead of launching them, so this returns the
        // intent the tap asked for.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("application/x-bittorrent", open.getType());
    }

    @Test
    public void viewIntentLinkDownloadsByItsRef() throws Exception {
        // The code field is empty, so the ref value abc in the link picks the same abc.torrent.
        Main main = download("", "http://www.zalneza.com/?ref=abc");
        assertEquals("http://www.zalneza.com/?ref=abc", ((TextView) main.findViewById(R.id.editText2)).getText().toString());
        assertArrayEquals(torrent, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void unknownCodeReportsTheError() throws Exception {
        // The served folder holds only abc.torrent, so the server answers 404 for nope.
        Main main = download("nope", null);
        assertEquals(main.getString(R.string.errcode), ShadowToast.getTextOfLatestToast());
    }
}
