/*
 * decodeFromByteBuffer copies the whole buffer from position zero into a new instance and parses
 * it once. After that, every getter answers from the parsed frame list and screen size. A file
 * without a NETSCAPE extension keeps a loop count of 1.
 */
package com.facebook.animated.gif;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.animated.factory.AnimatedImageDecoder;
import com.facebook.imagepipeline.common.ImageDecodeOptions;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for Fresco's animated-gif GifImage, whose native decoder can't load on a JVM. Fresco
 * finds this class by name; it reads the frames, their offsets, delays and disposal with
 * javax.imageio. It is on the test classpath only, in place of the real module.
 */
public class GifImage implements AnimatedImageDecoder, AnimatedImage {
    private final List<Frame> frames = new ArrayList<Frame>();
    private int width;
    private int height;
    private int loopCount = 1;
    private int sizeInBytes;

    @Override
    public AnimatedImage decodeFromNativeMemory(long nativePtr, int sizeInBytes, ImageDecodeOptions options) {
        // Always throws, unlike Fresco's GifImage, which decodes from native memory; only the
        // byte-buffer path works here.
        throw new UnsupportedOperationException("no native memory on this JVM");
    }

    @Override
    public AnimatedImage decodeFromByteBuffer(ByteBuffer byteBuffer, ImageDecodeOptions options) {
        ByteBuffer buffer = byteBuffer.duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        GifImage image = new GifImage();
        try {
            image.read(data);
        } catch (IOException e) {
            throw new IllegalArgumentException("not a readable GIF", e);
        }
        return image;
    }

    private void read(byte[] data) throws IOException {
        sizeInBytes = data.length;
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
        try {
            reader.setInput(input, false);
            IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata()
                    .getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                IIOMetadataNode metadata = (IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0");
                frames.add(new Frame(reader.read(i), metadata));
                IIOMetadataNode extensions = child(metadata, "ApplicationExtensions");
                for (Node node = extensions == null ? null : extensions.getFirstChild(); node != null; node = node.getNextSibling()) {
                    IIOMetadataNode extension = (IIOMetadataNode) node;
                    byte[] loop = (byte[]) extension.getUserObject();
                    if ("NETSCAPE".equals(extension.getAttribute("applicationID")) && loop != null && loop.length >= 3) {
                        loopCount = (loop[1] & 0xff) | (loop[2] & 0xff) << 8;
                    }
                }
            }
        } finally {
            reader.dispose();
            input.close();
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return (IIOMetadataNode) node;
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        frames.clear();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFrameCount() {
        return frames.size();
    }

    @Override
    public int getDuration() {
        int duration = 0;
        for (Frame frame : frames) {
            duration += frame.durationMs;
        }
        return duration;
    }

    @Override
    public int[] getFrameDurations() {
        int[] durations = new int[frames.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = frames.get(i).durationMs;
        }
        return durations;
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public AnimatedImageFrame getFrame(int frameNumber) {
        return frames.get(frameNumber);
    }

    @Override
    public boolean doesRenderSupportScaling() {
        return false;
    }

    @Override
    public int getSizeInBytes() {
        return sizeInBytes;
    }

    @Override
    public AnimatedDrawableFrameInfo getFrameInfo(int frameNumber) {
        Frame frame = frames.get(frameNumber);
        return new AnimatedDrawableFrameInfo(frameNumber, frame.xOffset, frame.yOffset, frame.image.getWidth(),
                frame.image.getHeight(), AnimatedDrawableFrameInfo.BlendOperation.BLEND_WITH_PREVIOUS, frame.disposalMethod);
    }

    @Override
    public Bitmap.Config getAnimatedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    private static class Frame implements AnimatedImageFrame {
        private final BufferedImage image;
        private final int xOffset;
        private final int yOffset;
        private final int durationMs;
        private final AnimatedDrawableFrameInfo.DisposalMethod disposalMethod;

        Frame(BufferedImage image, IIOMetadataNode metadata) {
            this.image = image;
            IIOMetadataNode descriptor = child(metadata, "ImageDescriptor");
            xOffset = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
            yOffset = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
            IIOMetadataNode control = child(metadata, "GraphicControlExtension");
            String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
            durationMs = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
            if ("restoreToBackgroundColor".equals(disposal)) {
                disposalMethod = AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND;
            } else if ("restoreToPrevious".equals(disposal)) {
                disposalMethod = AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_PREVIOUS;
            } else {
                disposalMethod = AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT;
            }
        }

        /**
         * Empty here, whereas Fresco's GIF frames release their native memory in dispose.
         */
        @Override
        public void dispose() {
        }

        @Override
        public void renderFrame(int width, int height, Bitmap bitmap) {
            int w = Math.min(width, image.getWidth());
            int h = Math.min(height, image.getHeight());
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        }

        @Override
        public int getDurationMs() {
            return durationMs;
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }

        @Override
        public int getXOffset() {
            return xOffset;
        }

        @Override
        public int getYOffset() {
            return yOffset;
        }
    }
}
