package cz.drabevex.example;

import static cz.drabevex.example.DwrClient.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * File upload on the customer form, with its progress and cancel, as a browser sends it:
 * a multipart DWR call streaming the file while other calls of the same page ask about it.
 */
public class UploadIT {

	private static final String BEAN = "CustomerBeanContext";
	private static final int HALF = 100000;
	private static final Pattern INFO = Pattern.compile("\\{bytesRead:(\\d+),done:(\\w+),totalSize:(\\d+)\\}");

	private final DwrClient alice = new DwrClient("alice");
	private final PipedOutputStream file = new PipedOutputStream();
	private FutureTask<String> upload;

	/** Opens a customer form and starts the upload of the photo; its first half is sent. */
	private Matcher startUpload() throws Exception {
		alice.get("/Customer.form?CustomerId=1");
		final PipedInputStream in = new PipedInputStream(file);
		// The upload runs on its own thread because it blocks on the pipe until the test writes;
		// the declared size is 200000 bytes.
		upload = new FutureTask<String>(() -> alice.upload(BEAN, "uploadFile", "photo", "me.jpg", in, 2 * HALF));
		new Thread(upload).start();
		file.write(new byte[HALF]);
		// Polls at most 200 times with 50 ms pauses, about 10 s, until some bytes are read.
		for (int i = 0; i < 200; i++) {
			final Matcher info = INFO.matcher(result(alice.call(BEAN, "getUploadInfo", "photo")));
			if (info.matches() && !"0".equals(info.group(1))) return info;
			Thread.sleep(50);
		}
		throw new AssertionError("no progress");
	}

	/** Upload: progress while it streams, done once (updateDirty), the file on the bean. */
	@Test
	public void uploadWithProgress() throws Exception {
		final Matcher info = startUpload();
		assertEquals("false", info.group(2));
		// totalSize must exceed the 200000 file bytes, so it counts more than the file.
		assertTrue(info.group(0), Long.parseLong(info.group(1)) < Long.parseLong(info.group(3)) && Long.parseLong(info.group(3)) > 2 * HALF);
		file.write(new byte[HALF]);
		file.close();
		upload.get();
		final String done = alice.call(BEAN, "getUploadInfo", "photo");
		assertTrue(done, done.contains("done:true") && done.contains("view.updateDirty("));
		// done is reported once; the next query gets the reset info.
		assertEquals("{bytesRead:0,done:false,totalSize:0}", result(alice.call(BEAN, "getUploadInfo", "photo")));
		assertEquals("me.jpg", result(alice.call(BEAN, "getProperty", "photo.originalFilename")));
		assertEquals("200000", result(alice.call(BEAN, "getProperty", "photo.size")));
	}

	/** Cancel: the streaming upload call fails, the photo stays unset. */
	@Test
	public void cancel() throws Exception {
		startUpload();
		alice.call(BEAN, "cancelUpload", "photo");
		// The rest is still written and the pipe closed, so the cancelled call ends instead of
		// blocking.
		file.write(new byte[HALF]);
		file.close();
		final String reply = upload.get();
		assertTrue(reply, reply.contains("handleBatchException({ name:'org.directwebremoting.extend.ServerException', message:'Upload failed' }"));
		assertEquals("null", result(alice.call(BEAN, "getProperty", "photo")));
	}
}
