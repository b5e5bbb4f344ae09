package com.evvitix.yuexin.view;

import android.content.res.AssetManager;

/**
 * What a FlowView shows: its image (a URL, or a file name read through the asset manager) and the
 * width of its column.
 */
public class FlowTag {

	private int flowId;
	private String fileName;
	private AssetManager assetManager;
	private int itemWidth;

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
}
