package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.norletor.toolsense.block.BlockKey;

import java.io.InputStream;

/**
 * Image view that reports taps of ToolSense blocks and loads the tapped block's image from the
 * asset repository.
 */
public class ToolSenseStampImageView extends AppCompatImageView {
    public interface IBlockKeyExtractor
    {
        BlockKey extractBlockKey(int pointerIndex, MotionEvent motionEvent);
    }

    public interface ITapEventListener
    {
        /**
         * Invoked, on the main event thread when a valid ToolSense block is tapped.
         */
        void onValidToolSenseBlockTapped(BlockKey blockKey);

       /**
        * Invoked, on the main event thread when an unsupported ToolSense block is tapped. Also invoked when an non ToolSense block is tapped
        */
        void onInvalidToolSenseBlockTapped(BlockKey blockKey);
    }

    final String LOG_TAG = "ToolSenseStampImageView";
    IToolSenseBlockToolMetadataProvider _toolSenseBlockToolProvider;
    IImageAssetRepository _imageAssetRepository;
    ITapEventListener _tapEventListener;
    IBlockKeyExtractor _blockKeyExtractor;
    Bitmap _defaultBlockImage;
    BlockKey _lastReceivedBlockKey;

    public ToolSenseStampImageView(Context context) {
        super(context);
    }

    public ToolSenseStampImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolSenseStampImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToolSenseStampImageView setProvider(IToolSenseBlockToolMetadataProvider provider)
    {
        _toolSenseBlockToolProvider = provider;
        return this;
    }

    public ToolSenseStampImageView setRepository(IImageAssetRepository imageAssetRepository)
    {
        _imageAssetRepository = imageAssetRepository;
        return this;
    }

    public ToolSenseStampImageView setTapEventListener(ITapEventListener listener)
    {
        _tapEventListener = listener;
        return this;
    }

    /**
     * Specify the key extractor used to read block keys from motion events. Without one, every tap is reported as invalid.
     * @param blockKeyExtractor the extractor to use
     * @return this view
     */
    public ToolSenseStampImageView setBlockKeyExtractor(IBlockKeyExtractor blockKeyExtractor)
    {
        _blockKeyExtractor = blockKeyExtractor;
        return this;
    }

    /**
     * The key of the last block whose image streams opened and decoded without throwing. It is not
     * updated when the asset is missing or loading fails.
     */
    public BlockKey getLastReceivedBlockKey()
    {
        return _lastReceivedBlockKey;
    }

    /**
     * May be null. It is cleared when loading throws, and kept unchanged when no asset exists.
     */
    public Bitmap getDefaultBlockImage()
    {
        return _defaultBlockImage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a provider no tap callbacks are made, and the event still goes to the base view.
        if(_toolSenseBlockToolProvider != null) {
            //Iterate over the list of active pointers (if there are more than one, only one will return a ToolSense block key).
            int pointCount = event.getPointerCount();
            for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                // On ACTION_POINTER_DOWN every pointer is examined, not just the new one, so one
                // event can produce several invalid-tap callbacks.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    if (handleToolSenseContactDown(pointIndex, event)) {
                        //If a pointer contacted a ToolSense block, then break out of the loop.
                        break;
                    }
                }
            }
        }
        // The base view always handles the event, so its return value is unaffected by block
        // detection.
        return super.onTouchEvent(event);
    }

    private boolean handleToolSenseContactDown(int pointIndex, MotionEvent motionEvent)
    {
        // Returning false lets the caller try the next pointer.
        if(_blockKeyExtractor == null)
        {
            if(_tapEventListener != null)
            {
                _tapEventListener.onInvalidToolSenseBlockTapped(null);
            }
            return false;
        }

        BlockKey blockKey =_blockKeyExtractor.extractBlockKey(pointIndex, motionEvent);
        if(blockKey == null) {
            if(_tapEventListener != null)
            {
                _tapEventListener.onInvalidToolSenseBlockTapped(null);
            }
            return false;
        }

        IToolSenseBlockToolMetadataProvider.Block block = _toolSenseBlockToolProvider.lookupMetadata(blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId());

        //Block lookup failed--is it a valid but unsupported ToolSense block? Return false so the parent handler can take appropriate action on the event.
        if(block == null) {
            Log.d(LOG_TAG, String.format("Unsupported ToolSense Block (%d,%d,%d)", blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId()));
            if(_tapEventListener != null)
            {
                _tapEventListener.onInvalidToolSenseBlockTapped(blockKey);
            }
            return false;
        }

        Log.d(LOG_TAG, String.format("Found ToolSense Block metadata: %s", block.toString()));
        // The image is refreshed before the listener runs, so the listener can read
        // getDefaultBlockImage.
        refreshBlockImage(blockKey, block);

        if(_tapEventListener != null) {
            _tapEventListener.onValidToolSenseBlockTapped(blockKey);
        }
        return true;
    }

    void refreshBlockImage(BlockKey blockKey, IToolSenseBlockToolMetadataProvider.Block block)
    {
        String graphicsUUID = block.getGraphicsUUID().toString();
        // With no repository or no matching asset, the previous image and key are kept.
        if(_imageAssetRepository != null && _imageAssetRepository.contains(graphicsUUID)) {
            IImageAssetRepository.AssetEntry assetEntry = _imageAssetRepository.getEntry(graphicsUUID);
            //Try to load the bitmap from the image repository, it is possible that the graphics have been removed
            try {
                if(assetEntry != null) {
                    BitmapFactory.Options sampledBitmapOptions;

                    // The first stream is consumed measuring bounds for the sample size, so
                    // decoding needs a fresh stream.
                    try (InputStream is = _imageAssetRepository.getInputStream(assetEntry)) {
                        sampledBitmapOptions = ImageUtil.createSampledBitmapOptions(is, this.getMeasuredWidth(), this.getMeasuredHeight());
                    }
                    try (InputStream is = _imageAssetRepository.getInputStream(assetEntry)) {
                        _defaultBlockImage = BitmapFactory.decodeStream(is, null, sampledBitmapOptions);
                        _lastReceivedBlockKey = blockKey;
                    }
                }
            } catch (Exception e) {
                // Any failure clears the image but keeps the previous last received key.
                _defaultBlockImage = null;
                Log.d(LOG_TAG, String.format("Unable to set bitmap, %s", e.getMessage()));
            }
        }
    }
}
