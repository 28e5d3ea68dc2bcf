package com.talderio.entity.db;

/**
 * A folder of the phone's pictures: its bucket id, name, one picture's path and the count.
 */
public class InfoBucket {
	private String bucketId;
	private String name;
	private String path;
	/**
	 * All fields are set once in the constructor; a folder whose contents change needs a new
	 * InfoBucket.
	 */
	private int imageCount;

	public InfoBucket(String bucketId, String name, String path, int imageCount) {
		this.bucketId = bucketId;
		this.name = name;
		this.path = path;
		this.imageCount = imageCount;
	}

	public String getBucketId() {
		return bucketId;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getImageCount() {
		return imageCount;
	}
}
