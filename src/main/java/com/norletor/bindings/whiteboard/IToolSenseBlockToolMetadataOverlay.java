package com.norletor.bindings.whiteboard;

import android.util.Size;

import java.util.UUID;

// encode visual appearance metadata of tools, like which block image resource to display over them
public interface IToolSenseBlockToolMetadataOverlay
{
	public static class MetadataOverride
	{
		UUID _resource_id;
		Size _size;

		/**
		 * A null resource_id or size fails only later, when a getter dereferences it.
		 */
		public MetadataOverride(UUID resource_id, Size size)
		{
			_resource_id = resource_id;
			_size = size;
		}

		/**
		 * Yields the UUID's high 64 bits; new UUID(msb, lsb) rebuilds the whole id.
		 */
		public long getResourceIdMSB()
		{
			return _resource_id.getMostSignificantBits();
		}

		public long getResourceIdLSB()
		{
			return _resource_id.getLeastSignificantBits();
		}

		public int getSizeWidth()
		{
			return _size.getWidth();
		}

		public int getSizeHeight()
		{
			return _size.getHeight();
		}
	}

	public MetadataOverride lookupMetadataOverride(int tool_type /* ToolType, not including ToolType.UNKNOWN */, int product_id, int tool_id);
}
