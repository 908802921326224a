package com.velvatra.manager;

import java.io.File;

public class Model {

	public File file; // file shown in this row
    public boolean isGroupHeader = false;
    public long size = 0;   // file size
    /**
     * Zero or less hides the item count in the row.
     */
    public int numOfFiles; // number of files in the directory
	int icon, mode; // mode 1: resource icon, mode 2: image thumbnail, otherwise video thumbnail
	boolean check; // set once a thumbnail load has been started, to avoid starting it again
	
	/**
	 * isGroupHeader is not set here and stays false unless assigned directly.
	 */
	public Model(File file, boolean check, int icon, long size, int numOfFiles, int mode) {
		this.file = file;
		this.icon = icon;
		this.check = check;
		this.size = size;
		this.numOfFiles = numOfFiles;	
		this.mode = mode;
	}
}
