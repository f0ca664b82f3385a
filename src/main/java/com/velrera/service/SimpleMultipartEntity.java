/*
 * Builds a multipart/form-data body in memory. Each addPart call writes its part straight into one
 * shared buffer, and writeLastBoundaryIfNeeds must come after the last part, since anything
 * written later lands after the closing delimiter. The length, content and writeTo methods all
 * read from that same buffer. For example, parts a=1 then b=2 give
 * "--B\r\n…name=\"a\"\r\n\r\n1\r\n--B\r\n…name=\"b\"\r\n\r\n2\r\n--B--\r\n".
 */
package com.velrera.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body built in memory: the first boundary, then each part, then the last
 * boundary, separated by the boundary that getBoundary returns.
 */
public class SimpleMultipartEntity extends AbstractHttpEntity {

	/**
	 * A fresh random UUID for each entity, which the constructor also puts into the Content-Type
	 * header, so the receiver splits the body on the same value.
	 */
	private final String boundary = UUID.randomUUID().toString();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isSetFirst = false;
	private boolean isSetLast = false;
	private boolean hasPart = false;

	public SimpleMultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public String getBoundary() {
		return boundary;
	}

	public void writeFirstBoundaryIfNeeds() throws IOException {
		if (!isSetFirst) {
			write("--" + boundary + "\r\n");
			isSetFirst = true;
		}
	}

	public void writeLastBoundaryIfNeeds() throws IOException {
		if (!isSetLast) {
			// The leading CRLF ends the last part's content, and the trailing "--" marks the end
			// of the body.
			write("\r\n--" + boundary + "--\r\n");
			isSetLast = true;
		}
	}

	public void addPart(final String key, final String value) throws IOException {
		startPart();
		write("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value);
	}

	public void addPart(final String key, final String fileName, final InputStream fin)
			throws IOException {
		startPart();
		write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		// Reads the stream to its end into the buffer, so a large file is held in memory whole.
		IOUtils.copy(fin, out);
	}

	/**
	 * Every part after the first is preceded by a boundary line.
	 */
	private void startPart() throws IOException {
		writeFirstBoundaryIfNeeds();
		if (hasPart) {
			// The leading CRLF ends the previous part's value, which addPart writes with no line
			// break of its own.
			write("\r\n--" + boundary + "\r\n");
		}
		hasPart = true;
	}

	private void write(final String text) throws IOException {
		// Keys, values and file names are sent as UTF-8 bytes.
		out.write(text.getBytes("UTF-8"));
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		// Counts bytes, which matches what writeTo sends as long as nothing is written in between.
		return out.size();
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		outstream.write(out.toByteArray());
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
