/*
 * Loads tool block metadata from an XML document and answers lookups by block key, by graphics
 * UUID, by vendor and product pair, and by category. The document is either read whole from an app
 * asset or passed in directly. While parsing, a SAX content handler collects block elements and
 * raster graphics elements. constructLookupTable then joins them on geometry id into Block objects
 * and gathers the vendor/product keys, which the provider takes over. The constructor builds the
 * UUID and category indexes once, so every later lookup only queries maps.
 */
package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.res.AssetManager;
import android.util.Xml;

import com.norletor.boardtoolid.ToolSenseKey;
import com.norletor.toolsense.block.BlockKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ToolSenseBlockToolMetadataProvider implements IToolSenseBlockToolMetadataProvider{
    final String LOG_TAG = "ToolSenseBlockToolMetadataProvider";
    /**
     * This is a TreeMap with no comparator, so it is sorted by BlockKey's natural ordering. It
     * holds only blocks that found matching raster graphics.
     */
    private Map<BlockKey, Block> _blockLookupTable;
    /**
     * Holds the vendor/product pairs of the blocks kept in the lookup table. A pair whose blocks
     * all lacked graphics is absent.
     */
    private Set<ToolSenseKey> _toolSenseKeys;
    private Map<UUID, Block> _resourceUuidLookupTable;
    /**
     * Maps each category name to its blocks. Each list is in BlockKey order because it is filled
     * while iterating the sorted lookup table.
     */
    private Map<String, List<Block>> _blockListByCategoryMap;
    public ToolSenseBlockToolMetadataProvider(String xml) throws SAXException
    {
        XMLContentHandler xmlContentHandler = new XMLContentHandler();
        // Parsing is synchronous, so the handler's lists are complete when this returns. A
        // malformed number or UUID attribute throws an unchecked exception out of this
        // constructor.
        Xml.parse(xml,  xmlContentHandler);

        // This must run before the key set is taken. constructLookupTable creates the set, so
        // taking it first would yield null.
        _blockLookupTable = xmlContentHandler.constructLookupTable();
        _toolSenseKeys = xmlContentHandler.takeToolSenseKeySetOwnership();

        _resourceUuidLookupTable = new TreeMap<>();
        _blockListByCategoryMap = new TreeMap<>();
        //Pre-compute the list of blocks by category and look up the block by resource UUID
        for (Map.Entry<BlockKey, Block> entry : _blockLookupTable.entrySet()) {
            // If two blocks share a graphics UUID, the one with the larger BlockKey is iterated
            // later and overwrites the earlier entry.
            _resourceUuidLookupTable.put(entry.getValue()._graphics_uuid, entry.getValue());


            // A block with no category attribute can still be found by key and by UUID, but it
            // appears in no category list.
            if (entry.getValue()._category != null)

            {
                List<Block> blocksOfSpecifiedCategory;

                //Does the category exist?
                if (!_blockListByCategoryMap.containsKey(entry.getValue()._category)) {
                    //No, construct a list of blocks for the specified category
                    blocksOfSpecifiedCategory = new ArrayList<>();
                    _blockListByCategoryMap.put(entry.getValue()._category, blocksOfSpecifiedCategory);
                } else {
                    //Yes, The category does exist.
                    blocksOfSpecifiedCategory = _blockListByCategoryMap.get(entry.getValue()._category);
                }

                blocksOfSpecifiedCategory.add(entry.getValue());
            }
        }
    }

    public ToolSenseBlockToolMetadataProvider(AssetManager am, String assetName) throws IOException, SAXException
    {
        this(readXMLFromAsset(am, assetName));
    }

    @Override
    public Block lookupMetadata(BlockKey blockKey)
    {
        // An unknown key gives null, which the stamp view treats as an unsupported block.
        if(!_blockLookupTable.containsKey(blockKey))
        {
            return null;
        }
        return _blockLookupTable.get(blockKey);
    }

    @Override
    public Block lookupMetadata(int vendorId, int toolProductId, int blockId) {
        return lookupMetadata(new BlockKey(vendorId, toolProductId, blockId));
    }

    @Override
    public Block lookupMetadata(UUID resourceUuid)
    {
        // Returns null when no kept block uses the UUID.
        return _resourceUuidLookupTable.get(resourceUuid);
    }

    @Override
    public boolean containsToolSenseKey(int vendorId, int productId) {
        // True only for pairs that have at least one block with graphics, so callers can reject a
        // tool before parsing its data.
        return _toolSenseKeys.contains(new ToolSenseKey(vendorId, productId));
    }

    @Override
    public List<String> getCategoryList() {
        // Returns a fresh copy of the category names in alphabetical String order, so changing it
        // does not affect the provider.
        return new ArrayList<>(_blockListByCategoryMap.keySet());
    }

    @Override
    public Iterator<Block> createIterator(String category) {
        List<Block> blockList = new ArrayList<>();
        // An unknown category gives an empty iterator rather than null. A known category iterates
        // the stored list directly.
        if(_blockListByCategoryMap.containsKey(category))
        {
            return _blockListByCategoryMap.get(category).iterator();
        }
        return blockList.iterator();
    }

    /**
     * Reads the whole asset into memory in 4096 byte chunks and decodes it with the platform
     * default charset. The try-with-resources closes the stream on every path.
     */
    static String readXMLFromAsset(AssetManager assets, String filename) throws IOException
    {
        try (InputStream stream = assets.open(filename)) {
            if(stream == null) throw new IOException();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray());
        }
    }

    /**
     * Handles SAX callbacks for three elements: block, geometry and raster-graphics. Other
     * elements and all text are ignored.
     */
    static class XMLContentHandler implements ContentHandler
    {
        final String LOG_TAG = "ToolSenseBlockToolMetadataProvider";
        ArrayList<BlockElement> _blockElements;
        ArrayList<RasterGraphicsElement> _rasterGraphicsElements;
        Set<ToolSenseKey> _toolSenseKeys;


        //State used in parsing the document
        //
        Integer _lastGeometryId;

        XMLContentHandler()
        {
            _blockElements = new ArrayList<>();
            _rasterGraphicsElements = new ArrayList<>();
        }

        static class BlockElement
        {
            public int _vendorId;
            public int _toolProductId;
            public int _blockId;
            public int _geometryId;
            public String _label;
            public String _category;
        }

        static class RasterGraphicsElement
        {
            public int _geometryId;
            public UUID _uuid;
            public float _width;
            public float _height;
        }

        @Override
        public void setDocumentLocator(Locator locator) {

        }

        @Override
        public void startDocument() throws SAXException {
            // Clears the collected elements so a reused handler does not mix documents.
            // _lastGeometryId is not reset here.
            _blockElements.clear();
            _rasterGraphicsElements.clear();
        }

        @Override
        public void endDocument() throws SAXException {

        }

        @Override
        public void startPrefixMapping(String s, String s1) throws SAXException {

        }

        @Override
        public void endPrefixMapping(String s) throws SAXException {

        }

        @Override
        public void startElement(String s, String localName, String s2, Attributes attributes) throws SAXException {
            // Elements are matched by their local name only.
            switch(localName)
            {
                case "block":
                {
                    String vendorIdString = attributes.getValue("ts-vendor-id");
                    String toolProductIdString = attributes.getValue("ts-tool-product-id");
                    String blockIdString = attributes.getValue("block-id");
                    String geometryIdString = attributes.getValue("geometry-id");


                    String label = attributes.getValue("label");
                    String category = attributes.getValue("category");
                    // A block missing any of the four id attributes is skipped silently. The label
                    // and category attributes are optional.
                    if(vendorIdString == null || toolProductIdString == null || blockIdString == null || geometryIdString == null)
                    {
                        break;
                    }
                    BlockElement blockElement = new BlockElement();
                    blockElement._vendorId = Integer.parseInt(vendorIdString);
                    blockElement._toolProductId = Integer.parseInt(toolProductIdString);
                    blockElement._blockId = Integer.parseInt(blockIdString);
                    blockElement._geometryId = Integer.parseInt(geometryIdString);
                    // Without a label, one is built from the ids: for example, vendor 3, product 7
                    // and block 12 give "Stamp 3-7-12".
                    blockElement._label = label == null?
                            String.format("Stamp %d-%d-%d",
                                    blockElement._vendorId,
                                    blockElement._toolProductId,
                                    blockElement._blockId) : label;

                    blockElement._category = category;
                    _blockElements.add(blockElement);
                }
                break;
                case "geometry":
                {
                    String geometryIdString = attributes.getValue("id");
                    if(geometryIdString == null)
                        break;
                    // Remembered so that a raster-graphics element nested inside this geometry can
                    // be tied to it.
                    _lastGeometryId = new Integer(Integer.parseInt(geometryIdString));
                }
                break;
                case "raster-graphics":
                {
                    String uuidString = attributes.getValue("uuid");
                    String widthString = attributes.getValue("width");
                    String heightString = attributes.getValue("height");
                    // A raster-graphics element outside a geometry element, or after the first one
                    // inside it, is skipped because the geometry id is null.
                    if(_lastGeometryId == null || uuidString == null || widthString == null || heightString == null)
                        break;

                    RasterGraphicsElement rasterGraphicsElement = new RasterGraphicsElement();
                    rasterGraphicsElement._geometryId = _lastGeometryId;
                    rasterGraphicsElement._uuid = UUID.fromString(uuidString);
                    rasterGraphicsElement._width = Float.parseFloat(widthString);
                    rasterGraphicsElement._height = Float.parseFloat(heightString);
                    _rasterGraphicsElements.add(rasterGraphicsElement);
                    // Clearing the id here means only the first raster-graphics in each geometry
                    // counts.
                    _lastGeometryId = null;
                }
            }
        }

        @Override
        public void endElement(String s, String localName, String s2) throws SAXException {
            switch(localName)
            {
                case "geometry":
                    // Closing the geometry clears the id, so later raster-graphics elements are
                    // not tied to it.
                    _lastGeometryId = null;
                    break;
            }
        }

        @Override
        public void characters(char[] c, int i, int i1) throws SAXException {

        }

        @Override
        public void ignorableWhitespace(char[] c, int i, int i1) throws SAXException {

        }

        @Override
        public void processingInstruction(String s, String s1) throws SAXException {

        }

        @Override
        public void skippedEntity(String s) throws SAXException {

        }

        public Map<BlockKey, Block> constructLookupTable()
        {
            // The table and the key set are both rebuilt from scratch on each call.
            Map<BlockKey, Block> blockLookupTable = new TreeMap<>();
            _toolSenseKeys = new TreeSet<>();
            for(BlockElement blockElement : _blockElements)
            {
                Block block;

                //Look up the raster graphics entry matching the block geometry id
                Optional<RasterGraphicsElement> optionalRasterGraphicsElement = _rasterGraphicsElements
                        .stream()
                        .filter((rasterGraphicsElement -> rasterGraphicsElement._geometryId == blockElement._geometryId))
                        .findFirst();

                // A block without matching graphics is dropped and does not add its vendor/product
                // key.
                if(!optionalRasterGraphicsElement.isPresent() || optionalRasterGraphicsElement.get() == null)
                    continue;

                RasterGraphicsElement rasterGraphicsElement = optionalRasterGraphicsElement.get();
                BlockKey blockKey = new BlockKey(blockElement._vendorId, blockElement._toolProductId, blockElement._blockId);
                block = new Block(
                        blockKey,
                        rasterGraphicsElement._uuid,
                        rasterGraphicsElement._width,
                        rasterGraphicsElement._height,
                        blockElement._label,
                        blockElement._category);

                _toolSenseKeys.add(new ToolSenseKey(blockElement._vendorId, blockElement._toolProductId));
                // A repeated BlockKey replaces the earlier block, so the last one in the document
                // wins.
                blockLookupTable.put(blockKey, block);
            }
            return blockLookupTable;
        }

        //Take ownership of the ToolSense key set. A second call returns null.
        public Set<ToolSenseKey> takeToolSenseKeySetOwnership()
        {
            // Hands the set to the caller and drops the handler's own reference, so the provider
            // is the only holder.
            Set<ToolSenseKey> toolSenseKeySet = _toolSenseKeys;
            _toolSenseKeys = null;
            return toolSenseKeySet;
        }
    }



}
