package com.norletor.bindings.whiteboard;

import com.norletor.boardtoolid.DarwinStamp;

import java.util.UUID;

// encode visual appearance metadata of tools, like which block image resource to display over them
public interface IToolSenseSerialNumberBlockToolMetadataProvider
{
	public static class BlockMetadata
	{
		/**
		 * Public mutable fields, so a caller can change a returned block in place.
		 */
		public UUID image_resource_id;
		public int image_size_width;
		public int image_size_height;

		public BlockMetadata()
		{
			image_resource_id = UUID.fromString("00000000-0000-0000-0000-000000000000");
			image_size_width = 0;
			image_size_height = 0;
		}

		/**
		 * Width and height are stored as given, with no range check.
		 */
		public BlockMetadata(UUID image_resource_id_, int image_size_width_, int image_size_height_)
		{
			UUID.fromString("00000000-0000-0000-0000-000000000000");
			image_resource_id = image_resource_id_;
			image_size_width = image_size_width_;
			image_size_height = image_size_height_;
		}
	}

	public boolean exist(int pen_blob_index, DarwinStamp darwinStamp);
	public BlockMetadata lookupMetadata(int blockIndex, DarwinStamp darwinStamp); //if can't find, return a block with invalid resource_id GUID "00000000-0000-0000-0000-000000000000"
}
