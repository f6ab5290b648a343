/*
 * Stand-in for the commercial JClass utility library (com.klg.jclass, not available), written
 * from this program's calls: writes a chart snapshot as PNG.
 */
package com.klg.jclass.util.swing.encode;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PNGEncoder {

    /**
     * Writes the image, a chart snapshot, to out as PNG. out is flushed but not closed.
     */
    public void encode(Image image, OutputStream out) throws IOException {
        ImageIO.write((RenderedImage) image, "png", out);
        out.flush();
    }
}
