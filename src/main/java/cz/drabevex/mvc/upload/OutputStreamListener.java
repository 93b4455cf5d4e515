package cz.drabevex.mvc.upload;

import java.io.Serializable;

import org.apache.commons.fileupload.ProgressListener;

/**
 * Counts the bytes of an upload as they stream into its {@link UploadInfo}; after
 * {@link #abort()} the rest of the upload fails.
 */
public class OutputStreamListener implements ProgressListener, Serializable {

	private static final long serialVersionUID = 1L;

	private final UploadInfo uploadInfo;
	/**
	 * volatile, so an abort() from another thread is seen by the thread reading the upload.
	 */
	private volatile boolean aborted = false;

	public OutputStreamListener(UploadInfo uploadInfo) {
		this.uploadInfo = uploadInfo;
	}

	public void update(long bytesRead, long contentLength, int items) {
		if (aborted) {
			// The exception stops parsing, and SessionFileUpload then removes the upload's session
			// attributes.
			throw new IllegalStateException("upload aborted");
		}
		uploadInfo.setBytesRead(bytesRead);
		// contentLength is -1 when the request does not state its length.
		uploadInfo.setTotalSize(contentLength);
	}

	public void abort() {
		aborted = true;
	}
}
