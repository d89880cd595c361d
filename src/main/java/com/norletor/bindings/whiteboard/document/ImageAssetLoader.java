/*
 * Supplies image pixel data on request by reading the image from an asset repository and decoding
 * it on a shared thread pool. When the repository yields no stream, the request goes to the
 * chained listener set through setImageLoadingListener, if there is one. Otherwise a pool task
 * decodes the image, scales it to the requested size, copies its pixels into a PixelBuffer, sets
 * the loading options and hands the pixels over.
 */
package com.norletor.bindings.whiteboard.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norletor.bindings.whiteboard.IImageAssetRepository;

import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public class ImageAssetLoader implements IImageLoadingListener {
    IImageAssetRepository _imageAssetRepository;
    /**
     * Shared by every instance, with one core thread per available processor.
     */
    static final Executor _executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    /**
     * Atomic so the chained listener can be replaced from another thread while requests are being
     * served.
     */
    AtomicReference<IImageLoadingListener> _chainedImageLoadingListener = new AtomicReference<IImageLoadingListener>();

    public ImageAssetLoader(IImageAssetRepository imageAssetRepository) {
        _imageAssetRepository = imageAssetRepository;
    }

    public void setImageLoadingListener(IImageLoadingListener imageLoadingListener) {
        _chainedImageLoadingListener.set(imageLoadingListener);
    }

    /**
     * Any exception from the repository is swallowed and yields null, which sends the request to
     * the chained listener.
     */
    InputStream createImageInputStream(String resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = _imageAssetRepository.getInputStream(resourceId);
        } catch (Exception ex) {
        }

        return inputStream;
    }

    @Override
    public void onImagePixelDataRequested(final IImageLoadingResult imageLoadingResult) {
        final InputStream imageIS = createImageInputStream(imageLoadingResult.getImageResouceId());
        if (imageIS == null) {
            // Not available from the repository; hand the request to the chained listener, if any.
            IImageLoadingListener chainedImageLoadingListener = _chainedImageLoadingListener.get();
            if (chainedImageLoadingListener != null) {
                chainedImageLoadingListener.onImagePixelDataRequested(imageLoadingResult);
            }

            return;
        }

        // This method returns before the pixels are set, because the pool thread decodes the image
        // and closes the stream.
        _executor.execute(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(imageIS);
                    // Float sizes are truncated, so a requested size of 100.7 by 50.2 gives a 100
                    // by 50 bitmap.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) imageLoadingResult.getImageSize().x, (int) imageLoadingResult.getImageSize().y, true);
                    final PixelBuffer pixelBuffer = new PixelBuffer(bitmap.getAllocationByteCount());
                    bitmap.copyPixelsToBuffer(pixelBuffer.getByteBuffer());

                    imageLoadingResult.setMagnificationFilter(ImageInterpolationMode.Default)
                            .setMinificationFilter(ImageInterpolationMode.Default)
                            .setTransparency(true)
                            .setPremultipliedAlpha(false)
                            .setFormat(ImageLoadingFormat.RGBA32)
                            .setFlipYAxis(true);
                    imageLoadingResult.setPixels(pixelBuffer);
                } catch (Exception ex) {
                    // A failure still answers the request, but with null pixels.
                    imageLoadingResult.setPixels(null);
                } finally {
                    try {
                        imageIS.close();
                    } catch (Exception innerException) {
                    }
                }
            }
        });
    }
}
