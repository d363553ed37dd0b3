// Part of the replacement for the app's API server: the file storage its S3 client uploads to.
package com.ralratra.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Objects kept by "BUCKET/KEY" under /s3/ (path style): PUT stores, GET and HEAD serve, DELETE
 * removes. It speaks plain HTTP/1.1 over its own socket because the S3 client reads the "ETag"
 * header by its exact spelling, which the JDK server would send as "Etag".
 */
class Storage {

	private final Map<String, Object[]> objects = new HashMap<>();
	private final ServerSocket socket;

	Storage(ExecutorService pool) throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					pool.execute(() -> serve(client));
				} catch (IOException | java.util.concurrent.RejectedExecutionException e) {
					// closed
				}
			}
		});
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() throws IOException {
		socket.close();
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h; !(h = line(in)).isEmpty(); ) {
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.US), h.substring(h.indexOf(':') + 1).trim());
			}
			// The query string is dropped, so a bucket listing such as ?list-type=2 is treated as
			// a get of the bucket name as a key, unlike S3, which lists the keys.
			String method = request[0], path = request[1].split("\\?")[0];
			if (!path.startsWith("/s3/")) {
				reply(out, "404 Not Found", null, null, null, 0);
				return;
			}
			// Any bucket name is accepted as the start of the key, whereas S3 answers 404
			// NoSuchBucket for a bucket that does not exist.
			String key = URLDecoder.decode(path.substring(4).replace("+", "%2B"), "UTF-8");
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			in.readFully(body);
			Object[] object;
			// No request signature is checked, while S3 refuses a mismatched signature with 403.
			synchronized (this) {
				object = objects.get(key);
				if (method.equals("PUT")) {
					if (String.valueOf(headers.get("x-amz-content-sha256")).startsWith("STREAMING-")) {
						body = unchunk(body);
					}
					object = new Object[] {body, headers.get("content-type"), '"' + ApiServer.hex(ApiServer.digest(body)) + '"'};
					objects.put(key, object);
				} else if (method.equals("DELETE")) {
					objects.remove(key);
				}
			}
			if (method.equals("PUT")) {
				reply(out, "200 OK", (String) object[2], null, null, 0);
			} else if (method.equals("DELETE")) {
				reply(out, "204 No Content", null, null, null, 0);
			} else if (object == null) {
				byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
						+ key + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
				reply(out, "404 Not Found", null, "application/xml", method.equals("HEAD") ? null : error, error.length);
			} else {
				// A Range header is ignored and the whole object comes back with 200, where S3
				// sends 206 with only the requested bytes.
				byte[] data = (byte[]) object[0];
				reply(out, "200 OK", (String) object[2], object[1] == null ? "application/octet-stream" : (String) object[1],
						method.equals("HEAD") ? null : data, data.length);
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no valid request
		}
	}

	private static void reply(OutputStream out, String status, String etag, String type, byte[] body, int length) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		if (etag != null) {
			head.append("ETag: ").append(etag).append("\r\n");
		}
		if (type != null) {
			head.append("Content-Type: ").append(type).append("\r\n");
		}
		head.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	private static String line(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b < 0) {
				throw new IOException("closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
	}

	/** The payload of an aws-chunked (signed streaming) upload: "size;chunk-signature=...\r\n" data "\r\n", until size 0. */
	private static byte[] unchunk(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < body.length) {
			int eol = pos;
			while (body[eol] != '\r') {
				eol++;
			}
			int size = Integer.parseInt(new String(body, pos, eol - pos, StandardCharsets.US_ASCII).split(";")[0], 16);
			out.write(body, eol + 2, size);
			pos = eol + 2 + size + 2;
		}
		return out.toByteArray();
	}
}
