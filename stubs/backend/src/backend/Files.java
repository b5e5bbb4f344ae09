/*
 * Part of the backend stand-in: the image hosts. Uploaded pictures (Base64 in SOAP calls) are stored
 * under their folder (avatar/, UserPhotos/, userActivity/, ...) and served back by path; seeded pictures
 * come from the class path (files/...).
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Files {
	private final Map<String, byte[]> stored = new HashMap<>();
	private int next = 1;

	/** Stores a Base64 picture under folder/ and returns its file name (what the app appends to the folder URL). */
	synchronized String store(String folder, String base64) {
		return store(folder, decode(base64));
	}

	synchronized String store(String folder, byte[] bytes) {
		String name = System.currentTimeMillis() + "_" + (next++) + ".png";
		stored.put(folder + "/" + name, bytes);
		return name;
	}

	/** Serves these bytes under this path (e.g. the update server's version file). */
	synchronized void put(String path, byte[] bytes) {
		stored.put(path, bytes);
	}

	static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64.replaceAll("\\s", ""));
	}

	synchronized byte[] get(String path) throws IOException {
		byte[] bytes = stored.get(path);
		if (bytes != null)
			return bytes;
		InputStream in = Files.class.getResourceAsStream("/files/" + path);
		return in == null ? null : Server.readAll(in);
	}

	static String contentType(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".jpg"))
			return "image/jpeg";
		return "text/plain; charset=utf-8";
	}
}
