/*
 * Checks FileUploader against the test server. The listener writes the outcome into result, and
 * upload clears result[0] before each call and waits until a callback sets it again. One uploader
 * is reused for three uploads: a success checked by downloading the stored bytes back, a second
 * photo into another slot, and a failing upload for an unregistered user id.
 */
package com.velrera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.rv.restclient.RestClient;
import com.velrera.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FileUploader posts a file with string parts as multipart to the server's fileUpload and
 * reports the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

	/**
	 * The CRLF and leading dashes look like multipart framing, and the download below must return
	 * them byte for byte.
	 */
	private static final String CONTENT = "photo bytes\r\n--not a boundary";
	/**
	 * Slot 0 holds the file path or "error", and slot 1 the server response.
	 */
	private final String[] result = new String[2];

	@Test
	public void uploadsFileWithPartsAndReportsCompleteOrError() throws Exception {
		Application app = Device.setUp();
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Bea\"}");
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), CONTENT.getBytes(StandardCharsets.UTF_8));

		FileUploader uploader = uploader(app);
		upload(uploader, file, "1002", "2");
		assertEquals(file.getAbsolutePath(), result[0]);
		assertEquals("Success", result[1]);
		RestClient download = new RestClient(Url.DOWNLOAD_FILE);
		download.addParam("facebookId", "1002");
		download.addParam("photoId", "2");
		download.execute(RestClient.RequestMethod.GET);
		assertEquals(CONTENT, download.getResponse());

		// A second upload on the same uploader sends only its own parts.
		Files.write(file.toPath(), "second photo".getBytes(StandardCharsets.UTF_8));
		upload(uploader, file, "1002", "3");
		assertArrayEquals("second photo".getBytes(StandardCharsets.UTF_8), Device.photoOnServer("1002", "3"));

		// 9999 was never registered, so the upload ends in onError.
		upload(uploader, file, "9999", "2");
		assertEquals("error", result[0]);
	}

	private void upload(FileUploader uploader, File file, String user, String photoId) throws Exception {
		// The slot is cleared so the wait sees only this upload's callback.
		result[0] = null;
		Map<String, String> parts = new HashMap<String, String>();
		parts.put("facebookId", user);
		parts.put("photoId", photoId);
		uploader.uploadFile(file, "file", parts);
		Device.waitFor(() -> result[0] != null);
	}

	private FileUploader uploader(Application app) {
		return new FileUploader(app, Url.UPLOAD_PHOTO, new FileUploader.UploadListener() {
			@Override
			public void onComplete(String filePath, String response) {
				result[0] = filePath;
				result[1] = response;
			}

			@Override
			public void onError(Error error, String errorMessage) {
				result[0] = "error";
			}
		});
	}
}
