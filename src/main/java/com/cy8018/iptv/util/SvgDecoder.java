/*
 * Glide decoder that parses a stream as SVG with AndroidSVG and wraps the document as a resource,
 * resizing it to the requested target size.
 */
package com.cy8018.iptv.util;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(
            InputStream source, int width, int height, Options options
    ) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            // Keep the document's own size when the original size is requested
            if (width != Target.SIZE_ORIGINAL) {
                svg.setDocumentWidth(width);
            }
            if (height != Target.SIZE_ORIGINAL) {
                svg.setDocumentHeight(height);
            }
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            // Parse failures are rethrown as IOException, the checked type the decode signature
            // declares.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // Accepts every stream without inspecting it, so data that is not SVG fails only inside
        // decode.
        return true;
    }
}
