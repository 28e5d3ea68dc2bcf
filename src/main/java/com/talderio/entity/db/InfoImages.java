package com.talderio.entity.db;

import java.io.Serializable;

/**
 * A local picture: its file, the scaled copy that is uploaded, its thumbnail and whether it is
 * picked.
 */
public class InfoImages implements Serializable {
	/**
	 * The picture's file path, named after the media store's _data column.
	 */
	private String _data;
	private String scalepath;
	private boolean choose;
	/**
	 * Must stay Serializable like its holder; a field of another type would make writing an
	 * InfoImages throw NotSerializableException.
	 */
	private Thumbnail thumbnails;

	public InfoImages() {
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String _data) {
		this._data = _data;
	}

	public String getScalepath() {
		return scalepath;
	}

	public void setScalepath(String scalepath) {
		this.scalepath = scalepath;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public Thumbnail getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(Thumbnail thumbnails) {
		this.thumbnails = thumbnails;
	}

	/** The media store's thumbnail of a picture. */
	public static class Thumbnail implements Serializable {
		private String data;

		public Thumbnail(String data) {
			this.data = data;
		}

		public String getData() {
			return data;
		}
	}
}
