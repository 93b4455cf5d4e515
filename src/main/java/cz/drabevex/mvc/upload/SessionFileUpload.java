/*
 * Parses a DWR multipart request into form fields while publishing its progress through the HTTP
 * session. A fresh UploadInfo and the OutputStreamListener that feeds it go into the session
 * before parsing starts, so another request in the same session can read progress or abort while
 * the body streams in. On success the info is marked done and left in the session; on any failure
 * both attributes are removed.
 */
package cz.drabevex.mvc.upload;

import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.directwebremoting.dwrp.FileUpload;
import org.directwebremoting.extend.FormField;
import org.directwebremoting.extend.ServerException;
import org.directwebremoting.extend.SimpleInputStreamFactory;

/**
 * DWR file upload over commons-fileupload. While a multipart call is read, its {@link UploadInfo}
 * and {@link OutputStreamListener} are kept in the HTTP session as {@code UPLOAD_INFO_} and
 * {@code PROGRESS_LISTENER_}; a failed or aborted upload removes them.
 */
public class SessionFileUpload implements FileUpload {

	/**
	 * The keys are fixed strings, so a second upload in the same session replaces the entries of
	 * the first.
	 */
	public static final String UPLOAD_INFO = "UPLOAD_INFO_";
	public static final String PROGRESS_LISTENER = "PROGRESS_LISTENER_";

	public Map<String, FormField> parseRequest(HttpServletRequest request) throws ServerException {
		HttpSession session = request.getSession();
		UploadInfo uploadInfo = new UploadInfo();
		OutputStreamListener listener = new OutputStreamListener(uploadInfo);
		// Both are stored before parsing because the listener is called while the body is being
		// read, not afterwards.
		session.setAttribute(UPLOAD_INFO, uploadInfo);
		session.setAttribute(PROGRESS_LISTENER, listener);
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setProgressListener(listener);
		try {
			Map<String, FormField> fields = CollectionUtils.newMap();
			for (FileItem item : upload.parseRequest(request)) {
				// Plain fields are decoded as UTF-8 text; files keep their name, type, size and a
				// stream factory; a repeated field name keeps only its last item.
				fields.put(item.getFieldName(), item.isFormField() ? new FormField(item.getString("UTF-8"))
						: new FormField(item.getName(), item.getContentType(), item.getSize(), new SimpleInputStreamFactory(item.getInputStream())));
			}
			uploadInfo.setDone(true);
			return fields;
		} catch (Exception e) {
			session.removeAttribute(UPLOAD_INFO);
			session.removeAttribute(PROGRESS_LISTENER);
			throw new ServerException("Upload failed", e);
		}
	}
}
