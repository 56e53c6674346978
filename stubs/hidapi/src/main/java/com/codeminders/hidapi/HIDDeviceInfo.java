/*
 * Stand-in for the HID library (com.codeminders:hidapi): describes one simulated MCP2210 bridge
 * with a SPOT unit behind it (see StandInUnit).
 */
package com.codeminders.hidapi;

public class HIDDeviceInfo {
	private final String _path;
	private final int _vendorId;
	private final int _productId;

	HIDDeviceInfo(String path, int vendorId, int productId) {
		_path = path;
		_vendorId = vendorId;
		_productId = productId;
	}

	public String getPath() {
		return _path;
	}

	public int getVendor_id() {
		return _vendorId;
	}

	public int getProduct_id() {
		return _productId;
	}
}
