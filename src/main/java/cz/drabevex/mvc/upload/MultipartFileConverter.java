/*
 * Converts between DWR call values and Spring multipart files. An incoming file form field is
 * copied into a commons-fileupload disk item and wrapped as a CommonsMultipartFile. An outgoing
 * file is written to the browser as its original file name in a JavaScript string literal.
 */
package cz.drabevex.mvc.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import org.directwebremoting.ConversionException;
import org.directwebremoting.extend.AbstractConverter;
import org.directwebremoting.extend.FormField;
import org.directwebremoting.extend.InboundVariable;
import org.directwebremoting.extend.NonNestedOutboundVariable;
import org.directwebremoting.extend.OutboundContext;
import org.directwebremoting.extend.OutboundVariable;
import org.directwebremoting.util.JavascriptUtil;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * DWR converter handing the file of a multipart call to a method as a Spring
 * {@link MultipartFile}; sent back to the browser, a file is its name.
 */
public class MultipartFileConverter extends AbstractConverter {

	/**
	 * Returns null when the value is null, has no form field, or the field is a plain form value,
	 * so only a real file part becomes a MultipartFile.
	 */
	public Object convertInbound(Class<?> paramType, InboundVariable data) throws ConversionException {
		FormField field = data.getFormField();
		if (data.isNull() || field == null || !field.isFile()) {
			return null;
		}
		// The item is created with isFormField false, so the wrapper treats it as a file; the
		// factory decides whether the copied bytes stay in memory or go to a temporary file.
		FileItem item = new DiskFileItemFactory().createItem("file", field.getMimeType(), false, field.getName());
		try {
			InputStream in = field.getInputStream();
			OutputStream out = item.getOutputStream();
			// Closing in finally releases both streams even when the copy fails; an IOException
			// from copying or closing becomes a ConversionException for the parameter type.
			try {
				IOUtils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			throw new ConversionException(paramType, e);
		}
		return new CommonsMultipartFile(item);
	}

	public OutboundVariable convertOutbound(Object data, OutboundContext outctx) throws ConversionException {
		String name = ((MultipartFile) data).getOriginalFilename();
		// A null name becomes the JavaScript literal null; any other name is escaped and quoted,
		// so a quote inside the name cannot end the string early.
		return new NonNestedOutboundVariable(name == null ? "null" : "\"" + JavascriptUtil.escapeJavaScript(name) + "\"");
	}
}
