package com.zalneza.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main start(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private void tapDownload(Main main, String code, String link) {
        ((TextView) main.findViewById(R.id.editText1)).setText(code);
        ((TextView) main.findViewById(R.id.editText2)).setText(link);
        main.findViewById(R.id.button1).performClick();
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
    public void viewIntentLinkLandsInTheLinkField() {
        Main main = start("http://www.zalneza.com/?ref=abc");
        assertEquals("http://www.zalneza.com/?ref=abc", ((TextView) main.findViewById(R.id.editText2)).getText().toString());
    }

    @Test
    public void emptyFieldsAskForACode() {
        Main main = start(null);
        tapDownload(main, "", "");
        assertEquals(main.getString(R.string.nocode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithoutRefStartsNoDownload() {
        Main main = start(null);
        tapDownload(main, "", "http://www.zalneza.com/");
        assertEquals(main.getString(R.string.urlerr), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.button1).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
    }
}
