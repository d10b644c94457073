package selnotia.packet;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Frames a chat message's JSON text for the TCP and UDP message server: a 4-byte big-endian
 * length, then the UTF-8 bytes of the text.
 */
public class PacketCodec {
	static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] encode(String text) {
		byte[] body = text.getBytes(UTF8);
		return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
	}

	/**
	 * Reads the first frame of buf; bytes after it are ignored. null when buf holds no whole
	 * frame.
	 */
	public static String decode(byte[] buf) {
		if (buf == null || buf.length < 4) {
			return null;
		}
		int len = ByteBuffer.wrap(buf).getInt();
		if (len < 0 || len > buf.length - 4) {
			return null;
		}
		return new String(buf, 4, len, UTF8);
	}
}
