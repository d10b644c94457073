package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/** Uploaded images and voice clips, and the reads that serve them back. */
final class FileRoutes {
	private static final Pattern CLIP_LENGTH = Pattern.compile("_(\\d+)(?:\\.\\w+)?$");

	private FileRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		Route upload = req -> {
			String id = saveImage(store, req.file());
			if (id == null) {
				return fail("不是图片");
			}
			JSONObject o = ok();
			o.put("img_id", id);
			return o;
		};
		server.route("/comm_up_img_url", upload);
		server.route("/user_save_tx_url", upload);

		Route cut = req -> {
			byte[] data = store.images.get(req.get("id"));
			return data == null ? null : cut(data, req.getInt("w", 0), req.getInt("h", 0));
		};
		server.route("/comm_cut_img_url", cut);
		server.route("/user_tx_url", cut);
		server.route("/user_small_tx_url", cut);
		server.route("/shop_show_img_url", cut);

		// The clip's length (ms) is the number the recorder puts at the end of its file name.
		server.route("/comm_up_audio_url", req -> {
			byte[] data = req.file();
			if (data == null || data.length == 0) {
				return fail("没有语音");
			}
			String id = store.nextId("audio");
			store.audios.put(id, data);
			String name = "";
			for (String k : req.params.keySet()) {
				if (k.endsWith(".filename")) {
					name = req.params.get(k);
				}
			}
			Matcher m = CLIP_LENGTH.matcher(name);
			JSONObject o = ok();
			o.put("audio_id", id);
			o.put("xlen", m.find() ? Long.parseLong(m.group(1)) : 0);
			return o;
		});
		server.route("/comm_down_audio_url", req -> store.audios.get(req.get("id")));
	}

	/** Keeps an uploaded image: its new id, or null when the data is not an image. */
	static String saveImage(Store store, byte[] data) throws IOException {
		if (data == null || ImageIO.read(new ByteArrayInputStream(data)) == null) {
			return null;
		}
		String id = store.nextId("img");
		store.images.put(id, data);
		return id;
	}

	/** The image cropped to the asked width:height from its centre and scaled to that size, as PNG. */
	static byte[] cut(byte[] data, int w, int h) throws Exception {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (w <= 0 || h <= 0) {
			w = src.getWidth();
			h = src.getHeight();
		}
		double scale = Math.max((double) w / src.getWidth(), (double) h / src.getHeight());
		int cw = (int) Math.round(w / scale);
		int ch = (int) Math.round(h / scale);
		int x = (src.getWidth() - cw) / 2;
		int y = (src.getHeight() - ch) / 2;
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, x, y, x + cw, y + ch, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bytes);
		return bytes.toByteArray();
	}
}
