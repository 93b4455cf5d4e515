/*
 * Holds the progress of one upload, which the listener of SessionFileUpload updates and DWR
 * converts for the browser through MVCBeanConverter.
 */
package cz.drabevex.mvc.upload;

import cz.drabevex.mvc.dwr.MVCBeanConverter;

import java.io.Serializable;

import org.directwebremoting.annotations.DataTransferObject;

/**
 * Progress of an upload.
 */
@DataTransferObject(converter = MVCBeanConverter.class)
public class UploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both counts stay zero until the first progress update, and done turns true only after the
	 * whole request has been parsed.
	 */
	private long bytesRead = 0;
	private long totalSize = 0;
	private boolean done = false;

	public long getBytesRead() {
		return bytesRead;
	}

	public void setBytesRead(long bytesRead) {
		this.bytesRead = bytesRead;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
