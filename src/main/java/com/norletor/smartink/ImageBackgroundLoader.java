/*
 * Supplies image pixels to the whiteboard document when it asks for a resource id. A bitmap
 * registered with put is scaled to the requested size and copied into the result on the calling
 * thread. An id found in the stream map is instead decoded on a single-worker executor: first as a
 * GIF, whose frames are handed over, and otherwise as a plain bitmap. Both paths set the same
 * RGBA32, non-premultiplied, Y-flipped format on the result before giving it pixels or frames. An
 * id in neither map leaves the result untouched.
 */
package com.norletor.smartink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norletor.bindings.whiteboard.document.IImageLoadingListener;
import com.norletor.bindings.whiteboard.document.IImageLoadingResult;
import com.norletor.bindings.whiteboard.document.ImageFrame;
import com.norletor.bindings.whiteboard.document.ImageInterpolationMode;
import com.norletor.bindings.whiteboard.document.ImageLoadingFormat;
import com.norletor.bindings.whiteboard.document.PixelBuffer;
import com.norletor.imagehelper.GifDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ImageBackgroundLoader implements IImageLoadingListener {

    /**
     * Registers a bitmap under a resource id for synchronous loading; a later put with the same id
     * replaces the earlier bitmap.
     */
    void put(final String res_id, final Bitmap bitmap){
        _idToBitmap.put(res_id, bitmap);
    }

    @Override
    public void onImagePixelDataRequested(final IImageLoadingResult imageLoadingResult_) {

         // The bitmap map is checked first, so an id present in both maps is always served from
         // the bitmap.
         if (_idToBitmap.containsKey(imageLoadingResult_.getImageResouceId()) == true){

             Bitmap original = _idToBitmap.get(imageLoadingResult_.getImageResouceId());
             // The requested size is truncated to whole pixels, so 640.7 by 360.2 becomes 640 by
             // 360, and filtering is on.
             final Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                     original,
                     (int)imageLoadingResult_.getImageSize().x,
                     (int)imageLoadingResult_.getImageSize().y,
                     true);

             PixelBuffer pixels = new PixelBuffer(scaledBitmap.getAllocationByteCount());
             scaledBitmap.copyPixelsToBuffer(pixels.getByteBuffer());

             imageLoadingResult_
                     .setMagnificationFilter(ImageInterpolationMode.Default)
                     .setTransparency(true)
                     .setPremultipliedAlpha(false)
                     .setFormat(ImageLoadingFormat.RGBA32)
                     .setFlipYAxis(true);

             imageLoadingResult_.setPixels(pixels);
             pixels.dispose();

             // createScaledBitmap returns the source itself when the size already matches, and
             // recycling only a new copy keeps the registered bitmap usable for later requests.
             if (scaledBitmap != original) {
                 scaledBitmap.recycle();
             }
         }
         else if (_idToInputStream.containsKey(imageLoadingResult_.getImageResouceId()) == true) {
             _executor.execute(() -> {

                 // heavy background process with file I/O or image processing here
                 InputStream inputStream = null;
                 try
                 {
                     Thread.sleep(2000, 0);
                 }
                 catch(Exception e)
                 {
                 }
                 finally
                 {
                     inputStream = _idToInputStream.get(imageLoadingResult_.getImageResouceId());

                     try {
                         // Marks the stream start with a read limit of the bytes currently
                         // available, so the resets below can rewind after the GIF attempt has
                         // consumed data.
                         inputStream.mark(inputStream.available());
                         GifDecoder gif_decoder = new GifDecoder() ;
                         gif_decoder.read(inputStream);
                         // A zero width or height means the decoder did not read a GIF, so the
                         // stream is rewound and decoded as an ordinary image instead.
                         if ((gif_decoder.width != 0) && (gif_decoder.height != 0)){
                             Vector<ImageFrame> frames= convertFrames(gif_decoder.frames);

                             imageLoadingResult_
                                     .setMagnificationFilter(ImageInterpolationMode.Default)
                                     .setTransparency(true)
                                     .setPremultipliedAlpha(false)
                                     .setFormat(ImageLoadingFormat.RGBA32)
                                     .setFlipYAxis(true);

                             imageLoadingResult_.setFrames(frames);
                         } else {
                             // not a GIF: rewind and decode as a plain bitmap
                             inputStream.reset();
                             final Bitmap original = BitmapFactory.decodeStream(inputStream);
                             final Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                     original,
                                     (int)imageLoadingResult_.getImageSize().x,
                                     (int)imageLoadingResult_.getImageSize().y,
                                     true);

                             PixelBuffer pixels = new PixelBuffer(scaledBitmap.getAllocationByteCount());
                             scaledBitmap.copyPixelsToBuffer(pixels.getByteBuffer());

                             imageLoadingResult_
                                     .setMagnificationFilter(ImageInterpolationMode.Default)
                                     .setTransparency(true)
                                     .setPremultipliedAlpha(false)
                                     .setFormat(ImageLoadingFormat.RGBA32)
                                     .setFlipYAxis(true);

                             imageLoadingResult_.setPixels(pixels);
                             pixels.dispose();

                             if (scaledBitmap != original) {
                                 scaledBitmap.recycle();
                             }
                         }
                         // Rewinds once more so the same stored stream can be read again by a
                         // later request for this id.
                         inputStream.reset();
                     } catch (IOException e) {
                     }
                 }
             });
         }
    }

    /**
     * Wraps each decoded GIF frame's image and delay in the document's ImageFrame type, keeping
     * the decoder's frame order.
     */
    private Vector<ImageFrame> convertFrames(Vector<GifDecoder.ImageFrame> frames_) {
        Vector<ImageFrame> outFrames = new Vector<ImageFrame>();
        for (GifDecoder.ImageFrame frame: frames_) {
            outFrames.addElement(new ImageFrame(
                            frame.image,
                            frame.delay
                    )
            );

            // Clears the decoder's entry so the image is referenced only from the new list.
            frame.image = null;
            frame.delay = 0;
        }

        return outFrames;
    }


    /**
     * One worker thread, so stream decodes run one at a time in the order they were submitted.
     */
    private Executor _executor = new ScheduledThreadPoolExecutor(1);
    private HashMap<String, Bitmap> _idToBitmap = new HashMap<>();
    private HashMap<String, InputStream> _idToInputStream = new HashMap<>();
}
