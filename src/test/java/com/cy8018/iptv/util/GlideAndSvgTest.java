/*
 * Robolectric tests check two things. First, SvgDecoder parses SVG text and resizes the document
 * to the requested target unless the original size is asked for. Second, GlideRequests carries its
 * default request options into the typed requests it builds.
 */
package com.cy8018.iptv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GlideAndSvgTest {

    @Test
    public void svgDecoderSizesTheDocumentOrKeepsItsOwnSize() throws Exception {
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='10' height='20'><rect width='10' height='20'/></svg>";
        SvgDecoder decoder = new SvgDecoder();
        // A 10 by 20 document requested at 40 by 80 must report 40 by 80.
        SVG sized = decoder.decode(stream(svg), 40, 80, new Options()).get();
        assertEquals(40f, sized.getDocumentWidth(), 0f);
        assertEquals(80f, sized.getDocumentHeight(), 0f);
        // Target.SIZE_ORIGINAL leaves the document's own width of 10 in place.
        SVG original = decoder.decode(stream(svg), Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, new Options()).get();
        assertEquals(10f, original.getDocumentWidth(), 0f);
        // Text that does not parse as SVG surfaces from decode as an IOException.
        assertThrows(IOException.class, () -> decoder.decode(stream("not svg"), 1, 1, new Options()));
    }

    @Test
    public void glideRequestsBuildTypedRequestsWithTheDefaultOptions() {
        Context context = RuntimeEnvironment.getApplication();
        // Starts each listener as soon as it is added, so the request manager runs in its started
        // state without an Activity or Fragment behind it.
        Lifecycle lifecycle = new Lifecycle() {
            @Override
            public void addListener(@NonNull LifecycleListener listener) {
                listener.onStart();
            }

            @Override
            public void removeListener(@NonNull LifecycleListener listener) {
            }
        };
        // Collections::emptySet acts as a tree node with no descendant request managers.
        GlideRequests requests = new GlideRequests(Glide.get(context), lifecycle, Collections::emptySet, context)
                .applyDefaultRequestOptions(RequestOptions.overrideOf(30, 40));

        // centerInside is layered on top of the defaults and must not drop the 30 by 40 override.
        GlideRequest<Drawable> request = requests.load("http://127.0.0.1/logo.png").centerInside();

        assertEquals(30, request.getOverrideWidth());
        assertEquals(40, request.getOverrideHeight());
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
