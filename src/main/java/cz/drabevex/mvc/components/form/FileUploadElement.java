/*
 * Handler for the fileUpload tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class FileUploadElement extends TagElement {

	public FileUploadElement() {
		super("fileUpload");
	}
}
